/*
 * Bottom-sheet action menu for one support session. newInstance packs the session, the capability
 * set, the caller's own id and the home-channel flag into arguments. onViewCreated reads them
 * back, from the arguments or else from saved state, and wires each button to pass the session to
 * the SessionActionListener and then dismiss. Next the show* checks reveal the buttons allowed by
 * the session's state and the capability bits. Last, any group left with no shown child is
 * collapsed. The show methods only ever set VISIBLE, so a button they skip keeps the visibility it
 * was inflated with.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.AcquiredPermission;
import com.galsario.remote.servicedesk.Capability;
import com.galsario.remote.servicedesk.SupportSession;

import app.ui.binding.RemoteSessionMenuBinding;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportSessionActionDialog extends DialogFragment {

    public static final String TAG = "SupportSessionActionDialog";
    private RemoteSessionMenuBinding binding;
    private SupportSession           session;
    @NonNull
    private Capability               permission = new Capability();
    /**
     * Compared against the session's assignee, assistant and participant checks to decide per-user
     * options.
     */
    private int                      selfId;
    private boolean                  isHomeChannel;

    private SessionActionListener  callback;
    private final Logger           logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Returns at the first child that is VISIBLE or INVISIBLE, so a group is hidden only when
     * every child is GONE or null. An empty group is hidden as well.
     */
    private void hideIfNoChildVisible(@NonNull ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (null == child) continue;
            if (child.getVisibility() == View.VISIBLE ||
                child.getVisibility() == View.INVISIBLE) return;
        }
        group.setVisibility(View.GONE);
    }

    /**
     * Session and Capability travel as Serializable extras, so both types must stay serializable
     * for the dialog to be created and restored.
     */
    public static SupportSessionActionDialog newInstance(SupportSession session,
                                                         Capability permission,
                                                         int selfId,
                                                         boolean isHomeChannel) {
        SupportSessionActionDialog dialog = new SupportSessionActionDialog();

        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putSerializable("permission", permission);
        args.putInt("selfId", selfId);
        args.putBoolean("isHomeChannel", isHomeChannel);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Needs an open, unexpired session that is not in the home channel and not in session, plus
     * the base capability.
     */
    private void showMoveOption() {
        if (session.isClosed() || session.isExpired() || isHomeChannel) return;
        if (session.isInSession()) return;
        if (!permission.hasBaseCapability()) return;
        binding.moveButton.setVisibility(View.VISIBLE);
    }

    /**
     * The base capability alone is not enough: the session must also be assigned, or the caller
     * must be its assistant. Without base, bit 4 with the caller as assignee also qualifies.
     */
    public void showCloseOption() {
        if (session.isClosed() || session.isExpired() || session.isInSession()) return;
        if (permission.hasBaseCapability() && (session.isAssigned() || session.isAssistant(selfId))) {
            binding.closeButton.setVisibility(View.VISIBLE);
        } else if (permission.isSet(4) &&
                session.isAssignee(selfId)){
            binding.closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike close, this allows sessions that are in session. It needs base capability, or bit 3
     * plus participation.
     */
    public void showAssignOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (permission.hasBaseCapability() || (permission.isSet(3) &&
                session.isParticipant(selfId))){
            binding.assignButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same shape as assign but gated on bit 6. For example, a participant holding only bit 6 sees
     * Transfer but not Assign.
     */
    private void showTransferOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (permission.hasBaseCapability()) {
            binding.transferButton.setVisibility(View.VISIBLE);
        } else if (permission.isSet(6) &&
                session.isParticipant(selfId)){
            binding.transferButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Categories 38 and 43 never get this option, whatever the permissions. Otherwise base
     * capability or being the assignee is enough.
     */
    private void showEditOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (session.getCategory() == 38 || session.getCategory() == 43)
            return;
        if (permission.hasBaseCapability() || session.isAssignee(selfId)){
            binding.editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No closed or expired check here, so Import can appear on closed or expired sessions when the
     * permissions allow it.
     */
    private void showImportOption() {
        if (permission.hasBaseCapability()) {
            binding.importButton.setVisibility(View.VISIBLE);
        } else if (permission.isSet(7) &&
                session.isParticipant(selfId)){
            binding.importButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches exclude sessions that are in session. Without base, bit 5 plus participation
     * is required.
     */
    private void showHideOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (permission.hasBaseCapability() && !session.isInSession()){
            binding.hideButton.setVisibility(View.VISIBLE);
        } else if (permission.isSet(5) &&
                !session.isInSession() &&
                session.isParticipant(selfId)) {
            binding.hideButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses exactly the same conditions as showEditOption, so Edit and Invite always appear
     * together.
     */
    private void showInviteOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (session.getCategory() == 38 || session.getCategory() == 43)
            return;
        if (permission.hasBaseCapability() || session.isAssignee(selfId)){
            binding.inviteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the assignee of a session with a connection and capability bit 16 sees Remote. The
     * check icon then reflects flag 2 of the acquired permissions, read with false as the default.
     */
    private void showRemoteOption() {
        if (!session.hasConnection() || !session.isAssignee(selfId) ||
            !permission.isSet(16)) return;
        binding.remoteButton.setVisibility(View.VISIBLE);
        if (AcquiredPermission.getBoolean(session.getAcquiredPermission(),
                2, false)) {
            binding.remoteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checked,
                    0, 0, 0);
        }
    }

    /**
     * Base capability or bit 2 opens this branch, but the button still stays hidden while the
     * session is in session or assigned.
     */
    private void showEndOption() {
        if (session.isClosed() || session.isExpired()) return;
        if (permission.hasBaseCapability() || permission.isSet(2)) {
            if (session.isInSession() || session.isAssigned()) return;
            binding.endButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The only check here that also sets GONE, based solely on whether a schedule time of 0 was
     * stored.
     */
    private void showScheduleOption() {
        int visibility = session.getScheduleTime() == 0L ? View.GONE : View.VISIBLE;
        binding.scheduleItem.setVisibility(visibility);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RemoteSessionMenuBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    /**
     * Saved under the same keys as the arguments, so the restore path in onViewCreated can read
     * either source the same way.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("permission", permission);
        outState.putSerializable("session", session);
        outState.putInt("selfId", selfId);
        outState.putBoolean("isHomeChannel", isHomeChannel);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = requireDialog().getWindow();
        // Only gravity and width change here; the height comes from the inflated content.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.bottom_dialog_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read the session, permission and ids from the arguments, else from the saved state
        Capability stored;
        // Arguments take priority, so after recreation the arguments set by newInstance are read
        // again, not the saved state.
        if (null != getArguments()) {
            session       = (SupportSession) getArguments().getSerializable("session");
            stored        = (Capability) getArguments().getSerializable("permission");
            selfId        = getArguments().getInt("selfId");
            isHomeChannel = getArguments().getBoolean("isHomeChannel");
        } else {
            session       = (SupportSession) savedInstanceState.getSerializable("session");
            stored        = (Capability) savedInstanceState.getSerializable("permission");
            selfId        = savedInstanceState.getInt("selfId");
            isHomeChannel = savedInstanceState.getBoolean("isHomeChannel");
        }
        if (stored != null) permission = stored;

        // A missing session leaves nothing to evaluate, so the dialog closes before any listener
        // or show check runs.
        if (session == null) {
            logger.error("session bean is null");
            dismiss();
            return;
        }

        // Every handler checks for a null listener before calling it and dismisses in either case,
        // so a tap always closes the menu.
        binding.remoteButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionConnect(session);
            dismiss();
        });
        binding.endButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionEndSession(session);
            dismiss();
        });
        binding.assignButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionAssign(session);
            dismiss();
        });
        binding.editButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionEditSession(session);
            dismiss();
        });
        binding.inviteButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionNewSession(session);
            dismiss();
        });
        // Transcript visibility depends only on the policy feature 55, not on the session or the
        // caller's capabilities.
        final boolean showTranscriptItem = PolicyManager.getInstance()
                .isFeatureAllowed(55);
        binding.transcriptButton.setVisibility(showTranscriptItem ? View.VISIBLE : View.GONE);
        binding.transcriptButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionShowDetailTab(session);
            dismiss();
        });
        binding.detailsButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionShowDetail(session);
            dismiss();
        });
        binding.moveButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionFileTransfer(session);
            dismiss();
        });
        binding.hideButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionEditSubject(session);
            dismiss();
        });
        binding.closeButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionChat(session);
            dismiss();
        });
        binding.transferButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionTransfer(session);
            dismiss();
        });
        binding.importButton.setOnClickListener(v -> {
            if (callback != null) callback.onActionRequestSession(session);
            dismiss();
        });

        // These calls must run before the group collapse below, since that step reads the
        // visibility they set.
        showRemoteOption();
        showEndOption();
        showCloseOption();
        showAssignOption();
        showEditOption();
        showInviteOption();
        showHideOption();
        showTransferOption();
        showImportOption();
        showMoveOption();
        showScheduleOption();
        // The three groups are checked one by one, so a group whose buttons were all left GONE
        // disappears along with its spacing.
        hideIfNoChildVisible(binding.firstGroup);
        hideIfNoChildVisible(binding.secondGroup);
        hideIfNoChildVisible(binding.thirdGroup);
    }

    /**
     * Each method receives the same session object this dialog holds, not a copy made here.
     */
    public interface SessionActionListener {
        void onActionEditSubject(SupportSession session);
        void onActionChat(SupportSession session);
        void onActionTransfer(SupportSession session);
        void onActionFileTransfer(SupportSession session);
        void onActionRequestSession(SupportSession session);
        void onActionEditSession(SupportSession session);
        void onActionShowDetailTab(SupportSession session);
        void onActionAssign(SupportSession session);
        void onActionNewSession(SupportSession session);
        void onActionConnect(SupportSession session);
        void onActionShowDetail(SupportSession session);
        void onActionEndSession(SupportSession session);
    }

    /**
     * May be called before or after the dialog is shown, because the handlers read the field at
     * click time.
     */
    public void setActionListener(SessionActionListener callback) {
        this.callback = callback;
    }
}
