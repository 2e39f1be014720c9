/*
 * Lets the user edit a session note's title and content in a full-width dialog at the bottom of
 * the screen, then submits the note through a SessionNoteClient. Builder packs the note into
 * arguments, and initViews loads them as the baseline. Every edit refreshes the counters and
 * enables send only when the text differs from that baseline. Back and send both store the note in
 * SessionManager, submit it and set state; SessionNoteDelegateListener and the failure tip read
 * state to close the dialog or finish an update. Call setSessionDelegate before any click and
 * before dismissal, since both use the delegate.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.session.SessionManager;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.SessionNotesBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionNoteDialog extends DialogFragment {
    public static final String TAG = "SessionNoteDialog";

    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_LOCAL_SESSION_ID = "local_session_id";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_IS_QUIT = "isQuit";
    /**
     * state values are NONE when nothing is pending, CLOSE after back and UPDATE after send. The
     * delegate listener compares state against the literal numbers, so these constants must keep
     * their values.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_CLOSE = 0;
    private static final int STATE_UPDATE = 1;

    private static final String TAG_FAILED_TIP = "session_note_failed_tip";

    /**
     * binding, title and content are package-private so SessionNoteDelegateListener can post to
     * the root view and replace the baseline after an update.
     */
    SessionNotesBinding binding;

    /**
     * Baseline text that hasChanges compares the input fields against. It is never null, because
     * initViews reads it with an empty-string default.
     */
    String title;
    String content;

    private long localSessionId;

    private long serverId;

    private boolean quit;

    public interface DismissListener {

        void onSessionNoteDismissed(boolean isQuit);
    }

    private DismissListener dismissListener;

    private com.galsario.remote.session.note.SessionNoteClient sessionDelegate;

    /**
     * Screen height seen by the last layout pass
     */
    private int lastWindowHeight;

    final Logger LOGGER = LoggerFactory.getLogger("ST-NOTE");
    /**
     * Passed to wordCounter as the second argument, after the current length.
     */
    private final int maxTitleLength = 80;
    private final int maxContentLength = 2000;
    int state = STATE_NONE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. initViews can run here because DialogFragment has already
        // created the dialog, whose window initViews recolors.
        binding = SessionNotesBinding.inflate(getLayoutInflater(), null, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        LOGGER.trace("");
        super.onStart();
        Window window = getDialog().getWindow();

        // The listener fires on every layout. Because lastWindowHeight starts at 0, it resizes on
        // the first pass and afterwards only when the screen height changes.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Size size = ViewUtils.getScreenSize(getContext());
                if (lastWindowHeight == size.getHeight()) {
                    return;
                }
                lastWindowHeight = size.getHeight();

                // keep a gap above the dialog; on short screens use the full height
                WindowManager.LayoutParams params = window.getAttributes();
                // Example: on a 2400 px screen where dpToPx gives 240 for 80 dp, the height is
                // 2400 - 240 - 90 = 2070. On a 1000 px screen where it gives 200, the result is
                // 710, which is below 800, so the dialog fills the height.
                params.height = size.getHeight() - ViewUtils.dpToPx(getContext(), 80.0F) - 90;
                if (params.height < 800) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                }
                window.setAttributes(params);
            }
        });

        // The layout listener changes only the height, so the gravity and width set here stay in
        // place.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setWindowAnimations(com.galsario.remote.R.style.bottomDialogAnimation);

        // Hides navigation now; the onShow listener hides the system UI again through ViewUtils
        // once the dialog appears.
        hideSystemUi(window);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog1) {
                    LOGGER.trace("");
                    ViewUtils.hideSystemUi(dialog.getWindow().getDecorView());
                }
            });
        }

        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // The padding covers the union of cutout, system bar and keyboard insets, so the
                // fields stay above the keyboard. Returning CONSUMED keeps child views from
                // applying the same insets again.
                Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    public void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever system UI visibility changes, for example when the bars reappear, the immersive
        // sticky full-screen flags are applied again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Rejects null and registers a new SessionNoteDelegateListener on the client, replacing any
     * listener it had. onDismiss clears it again.
     */
    public void setSessionDelegate(@Nullable com.galsario.remote.session.note.SessionNoteClient delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }

        this.sessionDelegate = delegate;
        delegate.setListener(new SessionNoteDelegateListener(this));
    }

    private void initViews() {
        Bundle args = getArguments();
        // getString with a default also returns the empty string when Builder stored null, so the
        // equals calls in hasChanges always run on non-null values.
        title = args.getString(KEY_TITLE, "");
        content = args.getString(KEY_CONTENT, "");
        localSessionId = args.getLong(KEY_LOCAL_SESSION_ID);
        // The -1 default applies only when the key is absent; Builder always writes a server id,
        // which is 0 if setServerId was not called.
        serverId = args.getLong(KEY_SERVER_ID, -1);
        quit = args.getBoolean(KEY_IS_QUIT, false);

        binding.subjectInput.setText(title);
        binding.sessionNotes.setText(content);

        // Starts with send shown but disabled. The counter updates below recompute enabled from
        // hasChanges, which is false right after setText.
        setLoadingState(false,false);

        updateTitleCounter();

        updateContentCounter();

        // The watchers are added after the initial setText, so loading the baseline does not fire
        // them.
        binding.subjectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTitleCounter();
            }
        });

        binding.sessionNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContentCounter();
            }
        });

        getDialog().getWindow().setBackgroundDrawableResource(R.color.sessionNoteBackground);

        // Back and send both submit. Back closes the dialog on success, while send keeps it open.
        binding.back.setOnClickListener(this::onConfirmClicked);
        binding.send.setOnClickListener(this::onUpdateClicked);
    }

    private boolean hasChanges() {
        final String title = binding.subjectInput.getText().toString();
        final String content = binding.sessionNotes.getText().toString();
        return !this.title.equals(title) || !this.content.equals(content);
    }

    final void showSessionNoteFailed() {
        // Returns early when detached, since both the region lookup and the fragment manager need
        // the activity.
        if (getActivity() == null) {
            return;
        }

        String region = getString(R.string.failedTipRegionDefault);
        LoginManager2 loginManager = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        if (loginManager != null && loginManager.getFqdnBean() != null) {
            // Region code EU selects the EU text; any other code, or missing login data, keeps the
            // default.
            region = "EU".equals(loginManager.getFqdnBean().getRegionCode()) ?
                    getString(R.string.failedTipRegionEu) : getString(R.string.failedTipRegionDefault);
        }
        String contact = getString(R.string.failedTipMessage);
        // The region string fills both format arguments of failedTipMessage.
        String message = String.format(Locale.US, contact, region, region);

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // Only one tip shows at a time. A second failure while a tip is showing is logged and
        // ignored, and state stays pending until that tip's button is pressed.
        final CommonDialog dialog = (CommonDialog) fm.findFragmentByTag(TAG_FAILED_TIP);
        if (dialog != null) {
            LOGGER.trace("SessionNote dialog has show!");
            return;
        }

        DialogFragment fragment = new CommonDialog.Builder()
                .setTitle(getString(R.string.failedTipTitle))
                .setMessage(message)
                .setPositiveButton(getString(com.galsario.remote.R.string.positiveButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button finishes whichever action failed. CLOSE dismisses, and UPDATE
                        // re-enables send with the spinner hidden. Either way the state goes back
                        // to idle.
                        if (state == STATE_CLOSE) {
                            state = STATE_NONE;
                            dismiss();
                        } else if (state == STATE_UPDATE) {
                            state = STATE_NONE;
                            setLoadingState(true,false);
                        }
                    }
                }).setLinkify(true).create();

        // Any exception from show is logged, and in that case no tip appears.
        try {
            fragment.show(fm, TAG_FAILED_TIP);
        } catch (Exception e) {
            LOGGER.warn("showSessionNoteFailed exception:\n", e);
        }
    }


    private void onConfirmClicked(final View view) {
        if (sessionDelegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }
        // No spinner is shown for close. The dialog stays until the delegate reports success or
        // the failure tip's button is pressed.
        state = STATE_CLOSE;
        submitNote();
    }

    private void onUpdateClicked(final View view) {
        if (sessionDelegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }

        // Shows the spinner and hides send, so send cannot be pressed again while the update is
        // pending.
        setLoadingState(false,true);

        state = STATE_UPDATE;
        submitNote();
    }

    private void updateContentCounter() {
        // Besides the counter, any edit resets send from hasChanges and hides a spinner if one is
        // showing.
        int length = binding.sessionNotes.length();
        binding.notesWordCounter.setText(getResources().getString(R.string.wordCounter,
                length, maxContentLength));

        setLoadingState(hasChanges(),false);
    }

    final void updateTitleCounter() {
        // SessionNoteDelegateListener also calls this after a successful update, which ends the
        // spinner and sets send against the new baseline.
        int length = binding.subjectInput.length();
        binding.subjectWordCounter.setText(getResources().getString(R.string.wordCounter,
                length, maxTitleLength));

        setLoadingState(hasChanges(),false);
    }

    private void submitNote() {
        final String title = binding.subjectInput.getText().toString();
        final String content = binding.sessionNotes.getText().toString();
        final SessionManager sessionManager = SessionManager.INSTANCE;
        // The note is saved locally first and then read back by localSessionId, so the client
        // submits the note stored in SessionManager.
        sessionManager.saveNote(localSessionId, serverId, title, content);
        sessionDelegate.submit(sessionManager.getNote(localSessionId));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        LOGGER.trace("");
        // Detaches the listener so results that arrive after dismissal no longer reach this
        // dialog. sessionDelegate is used here without a null check.
        sessionDelegate.setListener(null);
        sessionDelegate = null;

        if (dismissListener != null) {
            dismissListener.onSessionNoteDismissed(quit);

            // The stored note is removed on quit only when a dismiss listener is set, and only
            // after that listener has been notified.
            if (quit) {
                SessionManager.INSTANCE.removeNote(localSessionId);
            }
        }
    }

    /**
     * Builds the arguments that initViews reads. title and content stay null unless given;
     * serverId is 0 and quit is false unless set.
     */
    public static class Builder {
        private String title;
        private String content;
        private final long localSessionId;
        private long serverId;
        private boolean quit;

        public Builder(@NonNull com.galsario.remote.session.note.SessionNote entry) {
            this.localSessionId = entry.localSessionId;
            title = entry.getTitle();
            content = entry.getContent();
        }

        public Builder(long localSessionId) {
            this.localSessionId = localSessionId;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setQuit(boolean quit) {
            this.quit = quit;
            return this;
        }

        public Builder setServerId(long serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SessionNoteDialog build() {
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, title);
            args.putString(KEY_CONTENT, content);
            args.putLong(KEY_LOCAL_SESSION_ID, localSessionId);
            args.putLong(KEY_SERVER_ID, serverId);
            args.putBoolean(KEY_IS_QUIT, quit);

            SessionNoteDialog dialog = new SessionNoteDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void setLoadingState(boolean enable,boolean isLoading){
        // While loading, send is gone and enable is ignored. Otherwise the spinner is gone and
        // send is enabled according to enable.
        if (isLoading) {
            binding.loading.setVisibility(View.VISIBLE);
            binding.send.setVisibility(View.GONE);
        } else {
            binding.loading.setVisibility(View.GONE);
            binding.send.setVisibility(View.VISIBLE);
            binding.send.setEnabled(enable);
        }
    }
}
