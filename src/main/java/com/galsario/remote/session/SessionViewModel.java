/*
 * Keeps the current SessionDesktop in LiveData owned by a ViewModel, so the value outlives
 * configuration changes of its owner and is pushed to observers.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.session.builder.SessionDesktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    private final MutableLiveData<SessionDesktop> session = new MutableLiveData<>();

    /**
     * Null is ignored and the same instance is not set again, so observers are notified only when
     * a different desktop object arrives. setValue must run on the main thread.
     */
    public void setSession(@Nullable SessionDesktop sessionDesktop) {
        if (sessionDesktop == null) {
            return;
        }
        if (session.getValue() != sessionDesktop) {
            session.setValue(sessionDesktop);
        }
    }

    public MutableLiveData<SessionDesktop> getSession() {
        return session;
    }
}
