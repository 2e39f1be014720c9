/*
 * Receives SessionNoteClient results for a SessionNoteDialog and finishes the pending action by
 * posting work to the dialog's root view. It reads and writes the dialog's package-private state,
 * title, content, binding and LOGGER, so the two classes share that state.
 */
package com.galsario.remote.dialog;

import com.galsario.remote.session.note.SessionNote;
import com.galsario.remote.session.note.SessionNoteClient;

class SessionNoteDelegateListener implements SessionNoteClient.Listener {

    final SessionNoteDialog dialog;

    SessionNoteDelegateListener(SessionNoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailed(SessionNote entry) {
        dialog.LOGGER.trace("");
        // Failure handling is left to showSessionNoteFailed, whose tip button resolves a pending
        // close or update.
        dialog.binding.getRoot().post(() -> dialog.showSessionNoteFailed());
    }

    @Override
    public void onSuccess(SessionNote entry) {
        dialog.LOGGER.trace("");
        dialog.binding.getRoot().post(() -> {
            // 0: closing, 1: updating, -1: idle
            if (dialog.state == 0) {
                dialog.LOGGER.trace("close");
                dialog.state = -1;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.LOGGER.warn("Dismiss SessionNoteDialog exception:\n", e);
                }
            } else if (dialog.state == 1) {
                dialog.LOGGER.trace("update");
                // The server's entry becomes the new baseline, and updateTitleCounter then
                // recomputes whether send is enabled against it.
                dialog.title = entry.getTitle();
                dialog.content = entry.getContent();
                dialog.state = -1;
                dialog.updateTitleCounter();
            }
        });
    }
}
