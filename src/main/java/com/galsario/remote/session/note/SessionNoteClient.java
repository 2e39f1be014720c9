/*
 * Turns a SessionNote into a SessionNoteTask, with both ids sent as decimal strings. It runs the
 * task and reports the outcome to whatever listener is set when the task calls back.
 */
package com.galsario.remote.session.note;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SessionNoteTask;
import com.galsario.remote.SessionSupplier;

/**
 * Sends session notes to the backend and tells the listener how each one went (on the main
 * thread).
 */
public class SessionNoteClient {
    public interface Listener {
        void onSuccess(SessionNote entry);

        void onFailed(SessionNote entry);
    }

    private final SessionSupplier supplier;
    /**
     * Volatile because setListener and the task callback may run on different threads.
     */
    @Nullable
    private volatile Listener listener;

    public SessionNoteClient(@NonNull SessionSupplier supplier) {
        this.supplier = supplier;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void submit(@NonNull final SessionNote note) {
        new SessionNoteTask(supplier.get(), String.valueOf(note.localSessionId), String.valueOf(note.getServerId()),
                note.getTitle(), note.getContent())
                .execute((task, result, finished) -> {
                    // Read once into a local, so a setListener(null) between the check and the
                    // call cannot leave l null.
                    final Listener l = listener;
                    if (l == null) {
                        return;
                    }
                    // Only STATUS_SUCCESS counts as success; every other result is reported
                    // through onFailed.
                    if (result == FulongTask.STATUS_SUCCESS) {
                        l.onSuccess(note);
                    } else {
                        l.onFailed(note);
                    }
                });
    }
}
