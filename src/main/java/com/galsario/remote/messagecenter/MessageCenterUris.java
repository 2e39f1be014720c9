/*
 * Builds the uri that opens one message: scheme "messagecenter", authority "message", a
 * notification flag and the message id as text.
 */
package com.galsario.remote.messagecenter;

import android.net.Uri;

import com.galsario.remote.service.message.ServiceMessage;

/**
 * The data uri MessageCenterActivity reads to open one message.
 */
public final class MessageCenterUris {
    private MessageCenterUris() {
    }

    public static Uri toUri(ServiceMessage message) {
        return new Uri.Builder().scheme("messagecenter").authority("message")
                .appendQueryParameter("notification", "true")
                .appendQueryParameter("message", String.valueOf(message.getId()))
                .build();
    }
}
