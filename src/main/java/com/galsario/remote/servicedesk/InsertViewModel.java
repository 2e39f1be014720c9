package com.galsario.remote.servicedesk;

import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.src.SessionChatTask;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

/**
 * Sends a support session's chat status flags (a JSON object, e.g. chat_waiting_tech) to the server.
 */
public class InsertViewModel extends ViewModel {
    public void sendStatusUpdate(FulongContext context, int teamId, int sessionId, String status) {
        SessionChatTask.status(context, teamId, sessionId, status).execute(new ConcurrentSessionCallback());
    }
}
