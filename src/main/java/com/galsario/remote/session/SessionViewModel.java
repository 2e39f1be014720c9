package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.b0_2;

import com.galsario.remote.session.builder.SessionDesktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    private final b0_2<SessionDesktop> session = new b0_2<>();

    /**
     * Null is ignored, so a held session is never cleared here. Only a different instance,
     * compared by reference, replaces it.
     */
    public void setSession(@Nullable SessionDesktop sessionDesktop) {
        if (sessionDesktop == null) {
            return;
        }
        if (session.f() != sessionDesktop) {
            session.o(sessionDesktop);
        }
    }

    public b0_2<SessionDesktop> getSession() {
        return session;
    }
}
