package com.galsario.remote.messagecenter;

import android.net.Uri;

import com.galsario.remote.service.message.ServiceMessage;

/**
 * The data URI that opens the message center at one message.
 */
public class MessageCenterUris {
    /** The query parameter MessageCenterActivity reads the message id from. */
    static final String PARAM_MESSAGE = "message";

    public static Uri toUri(ServiceMessage message) {
        return new Uri.Builder().scheme("message-center").authority("messages")
                .appendQueryParameter(PARAM_MESSAGE, String.valueOf(message.getId()))
                .build();
    }
}
