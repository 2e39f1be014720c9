/*
 * Shows a progress message in one of two forms, chosen by a serializable Config stored in the
 * arguments. When transparent, a plain dialog hosts a view inflated in onCreateView with the
 * message on a progress background; otherwise onCreateDialog builds an AlertDialog with the title,
 * a message view and, if a cancel listener was set, a cancel button. onCreate has to read the
 * Config first, because both view methods branch on it. A fragment recreated from saved state is
 * dismissed unless its Config is fullscreen.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import views.ProgressDialogBinding;
import views.ProgressFragmentBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends DialogFragment {

    @SuppressWarnings("unused")
    public final static String         TAG    = "ProgressDialogFragment";
    public final        Logger         logger = LoggerFactory.getLogger("ST-View");
    /**
     * Held only in this field, so it must be set before onCreateDialog runs, and it is not
     * restored with the fragment.
     */
    private             OnClickListener cancelListener;

    @NonNull
    private Config config = Config.DEFAULT;

    public static class Config implements Serializable {

        /**
         * Used until onCreate reads the arguments. Title and message are empty, and cancelable,
         * transparent and fullscreen are all false.
         */
        private static final Config DEFAULT = new ConfigBuilder().setTitle("").setMessage("").build();

        private final String  title;
        private final String  message;
        private final boolean cancelable;
        private final boolean transparent;
        private final boolean fullscreen;

        private Config(@NonNull ConfigBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.cancelable = builder.cancelable;
            this.transparent = builder.transparent;
            this.fullscreen = builder.fullscreen;
        }

        /**
         * Reads the Config that toBundle stored under the class's canonical name; returns null
         * when the bundle lacks it.
         */
        public static Config fromBundle(@NonNull Bundle bundle) {
            return (Config) bundle.getSerializable(Config.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Config.class.getCanonicalName(), this);
        }

        @Override
        public String toString() {
            return "Creator{" +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", cancelable=" + cancelable +
                    ", transparent=" + transparent +
                    '}';
        }

        /**
         * Title and message stay null unless set and the flags stay false; build copies the
         * current values, so later setter calls do not change an existing Config.
         */
        public static class ConfigBuilder {
            private String  title;
            private String  message;
            private boolean cancelable;
            private boolean transparent;
            private boolean fullscreen;

            public ConfigBuilder setFullscreen(final boolean fullscreen) {
                this.fullscreen = fullscreen;
                return this;
            }

            public Config build() {
                return new Config(this);
            }

            public ConfigBuilder setCancelable(final boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public ConfigBuilder setMessage(final String message) {
                this.message = message;
                return this;
            }

            public ConfigBuilder setTitle(final String title) {
                this.title = title;
                return this;
            }

            public ConfigBuilder setTransparent(final boolean transparent) {
                this.transparent = transparent;
                return this;
            }
        }
    }

    /**
     * Puts the Config into the arguments and applies its cancelable flag to the fragment
     * immediately, since onCreate does not apply it.
     */
    public static ProgressDialogFragment newInstance(@NonNull Config config) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle                 bundle   = new Bundle();
        config.toBundle(bundle);
        fragment.setArguments(bundle);
        fragment.setCancelable(config.cancelable);
        return fragment;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static ProgressDialogFragment newInstance(String title, String message) {

        final Config config = new Config.ConfigBuilder()
                .setTitle(title)
                .setMessage(message)
                .build();

        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle                 bundle   = new Bundle();
        config.toBundle(bundle);
        fragment.setArguments(bundle);
        fragment.setCancelable(config.cancelable);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            config = Config.fromBundle(getArguments());
        }

        // A restored dialog is dismissed unless it is fullscreen
        if (savedInstanceState != null && config != null && !config.fullscreen) {
            dismissAllowingStateLoss();
        }

        // STYLE_NO_FRAME is used in both cases; only the theme differs, the transparent one being
        // for the frameless progress view.
        if (config.transparent) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.transparent_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the transparent form supplies its own view; otherwise the default is kept and the
        // content comes from the AlertDialog made in onCreateDialog.
        if (!config.transparent) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Inflated without a parent; the dialog attaches the returned root itself.
        final ProgressFragmentBinding binding = ProgressFragmentBinding.inflate(inflater, null, false);
        binding.messageText.setText(config.message);
        binding.background.setBackgroundResource(R.drawable.progress_background);
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The transparent form takes the default Dialog, which then hosts the view returned by
        // onCreateView.
        if (config.transparent) {
            return super.onCreateDialog(savedInstanceState);
        }

        final ProgressDialogBinding binding = ProgressDialogBinding.inflate(getLayoutInflater(), null, false);
        binding.messageText.setText(config.message);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(config.title)
                .setView(binding.getRoot());
        // The cancel button is added only when a listener was set before creation, and it sits in
        // the positive button slot.
        if (cancelListener != null) {
            builder.setPositiveButton(R.string.cancel, cancelListener);
        }
        builder.setCancelable(config.cancelable);

        return builder.create();
    }

    public void setCancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
