/*
 * Shows a bottom-anchored, full-width menu for one server and reports the session type the user
 * taps as a fragment result. newInstance stores a SessionChooseArgs in the arguments.
 * onViewCreated reads it back, binds the server name, the icon and the visible rows, then wires
 * each button to post its type code under KEY_RESULT on the activity's fragment manager. onStart
 * places and styles the window, and the back key is forwarded to the activity's back dispatcher
 * instead of being handled by the dialog.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.utils.ResourceIconProvider;

import app.ui.binding.MenuTabsBinding;
import com.galsario.remote.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionChooseDialog extends DialogFragment {
    /**
     * Used both as the fragment result request key and as the int key inside the result bundle;
     * receivers listen on the activity's support fragment manager.
     */
    public static final String KEY_RESULT = "SessionChooseDialog";

    /**
     * These session type codes are what go into the result. COMMAND and EXTENDED_COMMAND both
     * come from the command button; extendedCommandEnabled decides which one.
     */
    public static final int SESSION_TYPE_REMOTE = 1;
    public static final int SESSION_TYPE_FILE = 2;
    public static final int SESSION_TYPE_COMMAND = 3;
    public static final int SESSION_TYPE_CHAT = 4;
    public static final int SESSION_TYPE_EXTENDED_COMMAND = 5;

    @IntDef({SESSION_TYPE_REMOTE, SESSION_TYPE_FILE, SESSION_TYPE_COMMAND, SESSION_TYPE_CHAT, SESSION_TYPE_EXTENDED_COMMAND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionTypeDef {
    }

    private final Logger log = LoggerFactory.getLogger("ST-SessionChooseDialog");

    /**
     * Set in onCreateView and read by bindSession and onViewCreated, so bindSession only works
     * once the view exists.
     */
    private MenuTabsBinding binding;

    /**
     * Stores args in the fragment arguments, from which onViewCreated reads them back.
     */
    public static DialogFragment newInstance(@NonNull SessionChooseArgs args) {
        SessionChooseDialog dlg = new SessionChooseDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dlg.setArguments(bundle);

        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the content view is attached, as requestWindowFeature requires, so the
        // dialog shows no title area above the menu.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with the fragment's own getLayoutInflater() rather than the inflater passed in,
        // and without a parent.
        binding = MenuTabsBinding.inflate(getLayoutInflater(), null, false);
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog with the fragment's theme. onBackPressed is replaced without calling
        // super, so the back key goes to the activity's OnBackPressedDispatcher instead of
        // cancelling the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        };
    }

    /**
     * Fills the header and shows or hides the option rows from args; null args leave the view
     * unchanged. Example: commandEnabled false with extendedCommandEnabled true still shows the
     * command panel, because either flag is enough. The remote row is hidden only when serverType
     * is 15.
     */
    @UiThread
    public void bindSession(@Nullable SessionChooseArgs args) {
        if (args == null) {
            return;
        }

        binding.statusName.setText(args.serverName);
        binding.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(getContext(), ResourceIconProvider.getIconRes(args.serverType))
        );

        binding.fileLayout.setVisibility(args.fileEnabled ? View.VISIBLE : View.GONE);
        binding.chatLayout.setVisibility(args.chatEnabled ? View.VISIBLE : View.GONE);
        binding.commandPanelLayout.setVisibility((args.commandEnabled || args.extendedCommandEnabled) ? View.VISIBLE : View.GONE);
        binding.remoteLayout.setVisibility(args.serverType != 15 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gravity BOTTOM with width MATCH_PARENT pins the window full-width to the bottom edge.
        // The transparent drawable replaces the window's default background, and dialogAnimation
        // sets its window animations.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setWindowAnimations(R.style.dialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments nothing is bound and no button gets a listener.
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final SessionChooseArgs args = SessionChooseArgs.fromBundle(bundle);
        bindSession(args);

        // Posts the chosen code as an int under KEY_RESULT. The dialog does not dismiss itself
        // here, so closing it is left to the receiver.
        OnSessionSelectedListener onSessionSelectedListener = new OnSessionSelectedListener() {
            @Override
            public void onSessionSelected(int sessionType) {
                // The selection is dropped if getActivity() returns null.
                if (getActivity() == null) {
                    return;
                }

                final Bundle result = new Bundle();
                result.putInt(KEY_RESULT, sessionType);
                getActivity().getSupportFragmentManager().setFragmentResult(KEY_RESULT, result);
            }
        };
        binding.remoteButton.setOnClickListener(v -> onSessionSelectedListener.onSessionSelected(SESSION_TYPE_REMOTE));
        binding.fileButton.setOnClickListener(v -> onSessionSelectedListener.onSessionSelected(SESSION_TYPE_FILE));
        // Uses the args captured in this method, so a later bindSession call with other args
        // changes which rows show but not which code this button sends.
        binding.commandButton.setOnClickListener(v -> {
            // Extended command wins: if both command flags are set, it is the one sent.
            if (args.extendedCommandEnabled) {
                onSessionSelectedListener.onSessionSelected(SESSION_TYPE_EXTENDED_COMMAND);
            } else {
                onSessionSelectedListener.onSessionSelected(SESSION_TYPE_COMMAND);
            }
        });
        binding.chatButton.setOnClickListener(v -> onSessionSelectedListener.onSessionSelected(SESSION_TYPE_CHAT));
    }

    /**
     * Package-private callback that takes one of the SessionTypeDef codes.
     */
    interface OnSessionSelectedListener {
        void onSessionSelected(@SessionTypeDef int type);
    }

    /**
     * Arguments carried in the fragment Bundle under the class's canonical name; the enclosing
     * dialog reads the private fields directly.
     */
    public static class SessionChooseArgs implements Serializable {
        public static SessionChooseArgs fromBundle(@NonNull Bundle bundle) {
            return (SessionChooseArgs) bundle.getSerializable(SessionChooseArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionChooseArgs.class.getCanonicalName(), this);
        }

        private final int serverType;
        private final String serverName;
        private final boolean fileEnabled;
        private final boolean commandEnabled;
        private final boolean chatEnabled;
        private final boolean extendedCommandEnabled;

        /**
         * All fields are copied before the check, but a null or empty serverName throws. In that
         * case build() fails and no args object is returned.
         */
        private SessionChooseArgs(SessionChooseArgsBuilder builder) {
            this.serverType = builder.serverType;
            this.serverName = builder.serverName;
            this.fileEnabled = builder.fileEnabled;
            this.commandEnabled = builder.commandEnabled;
            this.chatEnabled = builder.chatEnabled;
            this.extendedCommandEnabled = builder.extendedCommandEnabled;

            if (TextUtils.isEmpty(this.serverName)) {
                throw new IllegalArgumentException("srs name is empty");
            }
        }

        /**
         * Defaults are serverType 0, a null serverName and all flags false, so build() throws
         * unless setServerName was given non-empty text. Each setter returns this for chaining.
         */
        public static class SessionChooseArgsBuilder {
            private int serverType;
            private String serverName;
            private boolean fileEnabled;
            private boolean commandEnabled;
            private boolean chatEnabled;
            private boolean extendedCommandEnabled;

            public SessionChooseArgsBuilder setServerType(int serverType) {
                this.serverType = serverType;
                return this;
            }

            public SessionChooseArgsBuilder setServerName(String serverName) {
                this.serverName = serverName;
                return this;
            }

            public SessionChooseArgsBuilder setFileEnabled(boolean fileEnabled) {
                this.fileEnabled = fileEnabled;
                return this;
            }

            public SessionChooseArgsBuilder setCommandEnabled(boolean commandEnabled) {
                this.commandEnabled = commandEnabled;
                return this;
            }

            public SessionChooseArgsBuilder setExtendedCommandEnabled(boolean extendedCommandEnabled) {
                this.extendedCommandEnabled = extendedCommandEnabled;
                return this;
            }

            public SessionChooseArgsBuilder setChatEnabled(boolean chatEnabled) {
                this.chatEnabled = chatEnabled;
                return this;
            }

            public SessionChooseArgs build() {
                return new SessionChooseArgs(this);
            }
        }

    }
}
