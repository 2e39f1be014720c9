/*
 * Turns each item picked in the session action dialog into work on the session list activity that
 * owns this handler. Most items open one of that activity's dialogs; the rest ask its view model
 * to run a server action for the session id, with a token taken from its token provider and its
 * channel type. Connecting checks bit 2 of the session's acquired permission and either connects
 * at once, offers a permission request, or polls a request already sent. Confirmation prompts bold
 * the session name inside the localized message before showing it. Replies arrive later through
 * the activity's LiveData observers, not through this class.
 */
package com.galsario.remote;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.galsario.remote.dialog.servicedesk.SupportSessionActionDialog;
import com.galsario.remote.servicedesk.AcquiredPermission;
import com.galsario.remote.servicedesk.SupportSession;

/**
 * Keeps no state of its own: every call reads or writes fields of the host, so an instance is only
 * usable while that activity exists. The activity creates one in a field initializer and hands it
 * to each action dialog it shows.
 */
class SessionActionHandler implements SupportSessionActionDialog.SessionActionListener {
    final SupportSessionListActivity host;

    SessionActionHandler(final SupportSessionListActivity host) {
        this.host = host;
    }

    @Override
    public void onActionNewSession(SupportSession session) {
        // Opens the create dialog with the tapped session in its arguments and tab 0. The edit
        // action below passes tab 1 to the same dialog.
        host.showCreateSessionDialog(session, 0);
    }

    @Override
    public void onActionConnect(SupportSession session) {
        // Stored before any branch because the permission observers and handlePermissionResult
        // read mSelectedSession later, when the server answers, long after this call has returned.
        host.mSelectedSession = session;

        // Only when bit 2 is already present does the tap connect directly; otherwise it enters
        // the permission flow.
        if (session.getAcquiredPermission().has(2)) {
            host.connectSession(session);
        } else {
            // A requesting permission id of 0 leads to a new request prompt. Any other id is sent
            // to requestPermissionResult, whose answer handlePermissionResult turns into a
            // connection or a fresh prompt.
            if (session.getRequestingPermissionId() == 0) {
                String mAccountAlias = session.getName();
                String tip = host.getString(
                                R.string.permission_request_tip,
                                mAccountAlias);
                SpannableStringBuilder style = new SpannableStringBuilder(tip);
                // The name is searched for in the formatted text so only that substring gets the
                // bold span. For example, a 5-character name found at index 12 gives the span [12,
                // 17); EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
                int start = tip.indexOf(mAccountAlias);
                int end = start + mAccountAlias.length();
                style.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                host.showPermissionDialog(
                        host.getString(R.string.permission_title),
                        style,
                        host.getString(R.string.permission_request_button),
                        (dialog, which) -> {
                            // Sends a new permission value with only bit 2 added. The reply lands
                            // in requestPermissionLiveData, whose observer stores the returned
                            // request id on mSelectedSession, so the next connect tap polls it
                            // instead of asking again.
                            AcquiredPermission permission = new AcquiredPermission().add(2);
                            host.mViewModel.requestPermission(
                                    host.mTokenProvider.get(),
                                    host.mChannelType,
                                    session.getId(),
                                    permission.getValue());
                        });
            } else {
                //Request permission result
                host.mViewModel.requestPermissionResult(
                        host.mTokenProvider.get(),
                        host.mChannelType,
                        session.getId(),
                        session.getRequestingPermissionId());
            }
        }
    }

    @Override
    public void onActionShowDetail(SupportSession session) {
        // Passes mCategory into the dialog's os parameter; the detail-tab action below differs
        // only in starting on tab 2 instead of 0.
        host.showSessionDetailDialog(session, host.mCategory, 0);
    }

    @Override
    public void onActionShowDetailTab(SupportSession session) {
        host.showSessionDetailDialog(session, host.mCategory, 2);
    }

    @Override
    public void onActionTransfer(SupportSession session) {
        host.showTransferDialog(session);
    }

    @Override
    public void onActionEditSession(SupportSession session) {
        host.showCreateSessionDialog(session, 1);
    }

    @Override
    public void onActionRequestSession(SupportSession session) {
        // Runs at once with no confirmation. The reply reaches the sessionActionLiveData observer,
        // which shows a progress dialog while loading and applies the returned action to the list.
        host.mViewModel.requestSessionAction(
                host.mTokenProvider.get(), host.mChannelType, session.getId());
    }

    @Override
    public void onActionAssign(SupportSession session) {
        host.showAssignTargetDialog(session);
    }

    @Override
    public void onActionEndSession(SupportSession session) {
        // End, cancel and edit-subject follow one pattern: format a tip with the name, bold the
        // name, and call the view model only from the confirm button of the tip dialog.
        final String sessionName = session.getName();

        String message =
                host.getString(
                        R.string.end_session_tip,
                        sessionName);

        SpannableStringBuilder style = new SpannableStringBuilder(message);
        int start = message.indexOf(sessionName);
        int end = start + sessionName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The token is read when the confirm button is pressed, not when the dialog is built.
        host.showTipDialog(host.getString(R.string.end_session_title),
                style,
                host.getString(R.string.end_session_button),
                (dialog, which) -> host.mViewModel.endSessionAction(
                        host.mTokenProvider.get(),
                        host.mChannelType,
                        session.getId()));
    }

    @Override
    public void onActionFileTransfer(SupportSession session) {
        // Opens the assign dialog, the same one the assign action opens.
        host.showSessionAssignDialog(session);
    }

    @Override
    public void onActionChat(SupportSession session) {
        // This action shows the cancel-session tip and, once confirmed, calls cancelSessionAction.
        final String sessionName = session.getName();

        String message =
                host.getString(
                        R.string.cancel_session_tip,
                        sessionName);

        SpannableStringBuilder style = new SpannableStringBuilder(message);

        int start = message.indexOf(sessionName);
        int end = start + sessionName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        host.showTipDialog(host.getString(R.string.cancel_session_title),
                style,
                host.getString(R.string.cancel_session_button),
                (dialog, which) -> host.mViewModel.cancelSessionAction(
                        host.mTokenProvider.get(),
                        host.mChannelType,
                        session.getId()));
    }

    @Override
    public void onActionEditSubject(SupportSession session) {
        final String sessionName = session.getName();
        final String message = host.getString(R.string.update_session_tip,
                sessionName);

        SpannableStringBuilder style = new SpannableStringBuilder(message);
        int start = message.indexOf(sessionName);
        int end = start + sessionName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Confirming sends only the session id to updateSessionAction; no new subject text is
        // collected here.
        host.showTipDialog(host.getString(R.string.update_session_title),
                style,
                host.getString(R.string.update_session_button),
                (dialog, which) -> host.mViewModel.updateSessionAction(host.mTokenProvider.get(),
                        host.mChannelType,
                        session.getId()));
    }
}
