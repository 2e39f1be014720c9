package com.galsario.remote.service;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.service.message.MessageResponse;

/**
 * Polls the cloud message center for the signed-in account.
 */
public interface CommandSender {
    interface Callback {
        void onResponse(MessageResponse response);
    }

    void setCallback(Callback callback);

    /** Polls once after delaySeconds, sending the message version statusListener keeps. */
    void send(int delaySeconds, SessionSupplier contextHolder, CloudStatusListener statusListener);

    void cancel();
}
