/*
 * Interface exposing five objects through accessors a to e, with a builder-style a_2 whose setters
 * return the builder and whose c() returns an o_2. The setters take the installations object, a
 * transport provider, the firebase app, a Context and two coroutine contexts told apart only by
 * the a2.a_2 and a2.b_2 annotations. Module b_2 maps implementation types to other types and
 * supplies J_2 through a singleton helper.
 */
package com.google.firebase.sessions;

import android.content.Context;

import com.google.android.datatransport.m_2;

@f4.f_2
@u2.c_2(modules = o_2.b_2.class)
public interface o_2 {
    @o6.l_2
    J_2 a();

    @o6.l_2
    com.google.firebase.sessions.settings.f_2 b();

    @o6.l_2
    G_2 c();

    @o6.l_2
    n_2 d();

    @o6.l_2
    A_2 e();

    @u2.c_2.a_2
    interface a_2 {
        @u2.b_2
        @o6.l_2
        a_2 a(@o6.l_2 com.google.firebase.installations.k_2 installations);

        @u2.b_2
        @o6.l_2
        a_2 b(@o6.l_2 l2.b_2<m_2> transportProvider);

        @o6.l_2
        o_2 c();

        @u2.b_2
        @o6.l_2
        a_2 d(@a2.a_2 @o6.l_2 kotlin.coroutines.j_2 coroutineContext);

        @u2.b_2
        @o6.l_2
        a_2 e(@o6.l_2 com.google.firebase.g_2 firebase);

        @u2.b_2
        @o6.l_2
        a_2 f(@a2.b_2 @o6.l_2 kotlin.coroutines.j_2 coroutineContext);

        @u2.b_2
        @o6.l_2
        a_2 g(@o6.l_2 Context context);
    }

    @u2.e_2
    interface b_2 {
        /**
         * Inside b_2 the name a_2 means the nested class b_2.a_2, not the builder o_2.a_2.
         */
        @o6.l_2
        a_2 a = a_2.a;

        @f4.f_2
        @u2.a_2
        @o6.l_2
        A_2 a(@o6.l_2 B_2 impl);

        @f4.f_2
        @u2.a_2
        @o6.l_2
        j_2 b(@o6.l_2 i_2 impl);

        @f4.f_2
        @u2.a_2
        @o6.l_2
        G_2 c(@o6.l_2 H_2 impl);

        @f4.f_2
        @u2.a_2
        @o6.l_2
        N_2 d(@o6.l_2 O_2 impl);

        final class a_2 {
            static final a_2 a = new a_2();

            private a_2() {
            }

            @f4.f_2
            @u2.f_2
            @o6.l_2
            public final J_2 a() {
                return new J_2(T_2.a, null, 2, null);
            }
        }
    }
}
