/*
 * Runs a support session's chat sends, invites and log-comment inserts as SessionChatTask
 * requests, and reports each one as a LiveResource that goes from LOADING to SUCCESS or ERROR.
 * Chat sends and invites share chatLiveData, so while one is pending any further send or invite is
 * dropped. Comment inserts have their own guard in insertCommentLiveData. A successful send fills
 * chatLiveData from the result's "sent" element and then chatHistoryLiveData from its "history"
 * element; Gson parses both into ChatMessageList.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.SessionChatTask;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.google.gson.Gson;

/**
 * Chat with the customer of a support session and comments inserted into its log: chatLiveData
 * carries the lines the server accepted, chatHistoryLiveData the session's chat after each send.
 */
public class ChatViewModel extends ViewModel {
    public final MutableLiveData<LiveResource<ChatMessageList>> chatLiveData = new MutableLiveData<>();
    public final MutableLiveData<LiveResource<ChatMessageList>> chatHistoryLiveData = new MutableLiveData<>();
    public final MutableLiveData<LiveResource<SessionComment>> insertCommentLiveData = new MutableLiveData<>();

    /**
     * A LiveData that has never been set counts as idle; only a current LOADING value blocks a new
     * request.
     */
    private static boolean isLoading(MutableLiveData<? extends LiveResource<?>> live) {
        return live.getValue() != null && live.getValue().status == LiveResource.Status.LOADING;
    }

    private static <T> void postError(FulongTask task, MutableLiveData<LiveResource<T>> live) {
        // The error carries the task status's message and error code, with null data.
        live.setValue(LiveResource.error(task.getStatus().getMessage(), null, task.getStatus().getErrorCode()));
    }

    public void sendChatMessage(FulongContext context, int teamId, int sessionId, String text) {
        send(SessionChatTask.send(context, teamId, sessionId, text));
    }

    /** Sends the session's support link to the customer, signed with the technician's alias. */
    public void requestChatAlias(FulongContext context, int teamId, int sessionId, String link, String alias) {
        send(SessionChatTask.invite(context, teamId, sessionId, link, alias));
    }

    private void send(SessionChatTask task) {
        if (isLoading(chatLiveData)) {
            return;
        }
        // Set before the task runs, so a repeated tap during the request returns at the check
        // above.
        chatLiveData.setValue(LiveResource.loading(null));
        task.execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != FulongTask.STATUS_SUCCESS) {
                postError(task2, chatLiveData);
                return;
            }
            final SessionChatTask chat = (SessionChatTask) task2;
            final Gson gson = new Gson();
            // Observers of chatLiveData see the accepted lines before chatHistoryLiveData changes.
            chatLiveData.setValue(LiveResource.success(gson.fromJson(chat.getResult().get("sent"), ChatMessageList.class)));
            chatHistoryLiveData.setValue(LiveResource.success(gson.fromJson(chat.getResult().get("history"), ChatMessageList.class)));
        }));
    }

    public void insertComment(FulongContext context, int teamId, int sessionId, String comment) {
        if (isLoading(insertCommentLiveData)) {
            return;
        }
        insertCommentLiveData.setValue(LiveResource.loading(null));
        SessionChatTask.insertComment(context, teamId, sessionId, comment).execute(new ConcurrentSessionCallback((task2, result, isContinue) -> {
            if (result != FulongTask.STATUS_SUCCESS) {
                postError(task2, insertCommentLiveData);
                return;
            }
            // The success value is built from the caller's arguments, not from anything in the
            // task result.
            insertCommentLiveData.setValue(LiveResource.success(new SessionComment(sessionId, comment)));
        }));
    }
}
