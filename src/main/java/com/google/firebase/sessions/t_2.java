/*
 * Factory for n_2 holding four providers: the firebase app, the settings object, a coroutine
 * context and an N_2 source. Each get() asks every provider for its current value, in that order,
 * and passes them to the static c, which builds a new n_2; static a only wraps the four providers
 * in a t_2.
 */
package com.google.firebase.sessions;

@com.google.firebase.sessions.dagger.internal.a_2
@com.google.firebase.sessions.dagger.internal.f_2("com.google.firebase.annotations.concurrent.Background")
@com.google.firebase.sessions.dagger.internal.g_2("javax.inject.Singleton")
public final class t_2 implements com.google.firebase.sessions.dagger.internal.c_2<n_2> {
    private final f4.c_2<com.google.firebase.g_2> a;
    private final f4.c_2<com.google.firebase.sessions.settings.f_2> b;
    private final f4.c_2<kotlin.coroutines.j_2> c;
    private final f4.c_2<N_2> d;

    public t_2(f4.c_2<com.google.firebase.g_2> appProvider, f4.c_2<com.google.firebase.sessions.settings.f_2> settingsProvider, f4.c_2<kotlin.coroutines.j_2> contextProvider, f4.c_2<N_2> sourceProvider) {
        this.a = appProvider;
        this.b = settingsProvider;
        this.c = contextProvider;
        this.d = sourceProvider;
    }

    public static t_2 a(f4.c_2<com.google.firebase.g_2> appProvider, f4.c_2<com.google.firebase.sessions.settings.f_2> settingsProvider, f4.c_2<kotlin.coroutines.j_2> contextProvider, f4.c_2<N_2> sourceProvider) {
        return new t_2(appProvider, settingsProvider, contextProvider, sourceProvider);
    }

    public static n_2 c(com.google.firebase.g_2 app, com.google.firebase.sessions.settings.f_2 settings, kotlin.coroutines.j_2 context, N_2 source) {
        return new n_2(app, settings, context, source);
    }

    @Override
    public n_2 get() {
        // Nothing is cached here; each call builds a new n_2 from fresh provider values.
        return c(this.a.get(), this.b.get(), this.c.get(), this.d.get());
    }
}
