/*
 * Factory that keeps a provider of l2.b_2<m_2> and on each get() reads it and wraps the value in a
 * new i_2; static a builds the factory, static c builds i_2 directly.
 */
package com.google.firebase.sessions;

import com.google.android.datatransport.m_2;

@com.google.firebase.sessions.dagger.internal.a_2
@com.google.firebase.sessions.dagger.internal.f_2
@com.google.firebase.sessions.dagger.internal.g_2("javax.inject.Singleton")
public final class k_2 implements com.google.firebase.sessions.dagger.internal.c_2<i_2> {
    private final f4.c_2<l2.b_2<m_2>> a;

    public k_2(f4.c_2<l2.b_2<m_2>> provider) {
        this.a = provider;
    }

    public static k_2 a(f4.c_2<l2.b_2<m_2>> provider) {
        return new k_2(provider);
    }

    public static i_2 c(l2.b_2<m_2> transportProvider) {
        return new i_2(transportProvider);
    }

    @Override
    public i_2 get() {
        return c(this.a.get());
    }
}
