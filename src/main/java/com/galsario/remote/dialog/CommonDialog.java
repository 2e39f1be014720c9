/*
 * Shows an AlertDialog whose title, message, button labels, request key and flags travel as a
 * parcelable Params in the fragment arguments under the key "DATA". Callers fill a Builder, which
 * creates the fragment by its no-argument constructor, attaches the Params as arguments and copies
 * the click listeners into fields. On creation configureBuilder reads the Params back, preferring
 * a copy saved in the instance state. It wires each labelled button either to its listener or,
 * when none was given, to a ButtonResult posted to the parent fragment manager under the request
 * key. onStart can then make links in the shown message clickable.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Current dialog contents: set from the arguments by parseParams, replaced by the saved copy
     * on recreation, and changed by setMessage and setTitle so that onSaveInstanceState stores the
     * latest text.
     */
    protected Params params;

    /**
     * Listeners come from the Builder or the setters and are held only in these fields, not in the
     * arguments or the saved state; a null one makes its button post a ButtonResult instead.
     */
    protected OnClickListener positiveListener;
    protected OnClickListener negativeListener;
    protected OnClickListener cancelListener;
    protected OnClickListener neutralListener;

    /**
     * Params are read from the args and then replaced by the saved copy on recreation. This lets a
     * title or message changed later through setMessage or setTitle outlive the rebuild. Nothing
     * is configured if the args are null or no Params can be read.
     */
    private void configureBuilder(@NonNull AlertDialog.Builder builder, @Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            params = parseParams(args);
            if (savedInstanceState != null) {
                // The saved copy replaces the parsed one; if the saved state has no Params under
                // BUNDLE_KEY, params becomes null and nothing below is configured.
                params = savedInstanceState.getParcelable(Params.BUNDLE_KEY);
            }

            if (params != null) {
                if (!TextUtils.isEmpty(params.title)) {
                    builder.setTitle(params.title);
                }
                if (!TextUtils.isEmpty(params.message)) {
                    builder.setMessage(params.message);
                }

                if (!TextUtils.isEmpty(params.positiveText)) {
                    builder.setPositiveButton(params.positiveText,
                            positiveListener != null ? positiveListener : (dialog, which) -> {
                                ButtonResult result = new ButtonResult(AlertDialog.BUTTON_POSITIVE);
                                getParentFragmentManager().setFragmentResult(CommonDialog.this.params.requestKey, result.toBundle());
                            });
                }
                if (!TextUtils.isEmpty(params.negativeText)) {
                    builder.setNegativeButton(params.negativeText,
                            negativeListener != null ? negativeListener : (dialog, which) -> {
                                ButtonResult result = new ButtonResult(AlertDialog.BUTTON_NEGATIVE);
                                getParentFragmentManager().setFragmentResult(CommonDialog.this.params.requestKey, result.toBundle());
                            });
                }
                // Keeps a way to close the dialog: with neither positive nor negative text, for
                // example Params carrying only a title and message, a single negative button
                // labelled R.string.ok is added with no listener, so no ButtonResult is posted for
                // it.
                if (TextUtils.isEmpty(params.positiveText) && TextUtils.isEmpty(params.negativeText)) {
                    builder.setNegativeButton(R.string.ok, null);
                }
                if (!TextUtils.isEmpty(params.neutralText)) {
                    builder.setNeutralButton(params.neutralText,
                            neutralListener != null ? neutralListener : (dialog, which) -> {
                                ButtonResult result = new ButtonResult(AlertDialog.BUTTON_NEUTRAL);
                                getParentFragmentManager().setFragmentResult(CommonDialog.this.params.requestKey, result.toBundle());
                            });
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Every text and button is set on the builder inside configureBuilder, so that call has to
        // come before create.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        configureBuilder(builder, savedInstanceState);
        return builder.create();
    }

    @Nullable
    protected Params parseParams(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        params = Params.fromBundle(bundle);
        return params;
    }

    public void setCancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNegativeListener(OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setNeutralListener(OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    public void setPositiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Updates both the stored Params, so the new text survives onSaveInstanceState, and the shown
     * dialog if there is one; the cast holds because onCreateDialog returns an AlertDialog. Until
     * configureBuilder has run, params and the dialog are both null, so the call has no effect.
     */
    public void setMessage(CharSequence message) {
        if (params != null) {
            params.setMessage(message);
        }
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    /**
     * Same two-step update as setMessage, applied to the title.
     */
    public void setTitle(String title) {
        if (params != null) {
            params.setTitle(title);
        }
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the possibly updated Params under the same key the arguments use;
        // configureBuilder reads this copy back in preference to the arguments.
        super.onSaveInstanceState(outState);
        if (params != null) {
            outState.putParcelable(CommonDialog.Params.BUNDLE_KEY, params);
        }
    }

    @Override
    public void onStart() {
        // Runs once the dialog is shown and its message TextView exists, so the link handling can
        // replace the text the builder set.
        super.onStart();

        if ((params != null) && params.linkify) {
            try {
                // android.R.id.message is the TextView in which AlertDialog shows its message; any
                // exception in this block is caught and logged, leaving the plain text in place.
                TextView mTextView = (TextView) getDialog().findViewById(android.R.id.message);

                if (mTextView != null) {
                    // Messages with anchors are rendered as HTML, others are auto-linked
                    if (params.message.toString().contains("<a href=")) {
                        mTextView.setText(Html.fromHtml(params.message.toString()));
                        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        Linkify.addLinks(mTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                        mTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                    }
                }
            } catch (Exception e) {
                logger.error("Linkify.addLinks exception:\n", e);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel of the dialog is reported to cancelListener with BUTTON_NEGATIVE as the which
        // value, so that listener cannot tell a cancel from a negative click by that argument.
        if (cancelListener != null) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Collects dialog content in a Params and the listeners separately; each setter returns the
     * builder for chaining, and instantiate turns the collected state into a fragment.
     */
    public static class Builder {
        protected Params params = new Params();
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener cancelListener;
        private OnClickListener neutralListener;

        /**
         * Creates the dialog through its no-argument constructor, so a subclass needs one
         * reachable by reflection; any failure there becomes an IllegalArgumentException.
         * Params.cancelable starts false, so the dialog is not cancelable unless
         * setCancelable(true) was called. Null is returned only when the class is not a
         * CommonDialog.
         */
        public <T extends CommonDialog> T instantiate(@NonNull Class<T> clazz) {
            if (CommonDialog.class.isAssignableFrom(clazz)) {
                try {
                    T dialog = clazz.getDeclaredConstructor().newInstance();
                    dialog.setArguments(params.toBundle());
                    dialog.positiveListener = this.positiveListener;
                    dialog.negativeListener = this.negativeListener;
                    dialog.neutralListener = this.neutralListener;
                    dialog.cancelListener = this.cancelListener;
                    dialog.setCancelable(params.cancelable);
                    return dialog;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Unknown CommonDialog class");
                }
            } else {
                logger.warn("not assignableFrom CommonDialog");
                return null;
            }
        }

        public <T extends CommonDialog> T build(@NonNull Class<T> clazz) {
            return instantiate(clazz);
        }

        public CommonDialog create() {
            return instantiate(CommonDialog.class);
        }

        public Builder setCancelable(final boolean cancelable) {
            params.setCancelable(cancelable);
            return this;
        }

        /**
         * Key under which buttons without a listener post their ButtonResult; it starts as the
         * empty string.
         */
        public Builder setRequestKey(final String requestKey) {
            params.setRequestKey(requestKey);
            return this;
        }

        public Builder setCancelListener(OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setMessage(final CharSequence message) {
            params.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(final String text, final OnClickListener listener) {
            params.setNegativeText(text);
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(final String text, final OnClickListener listener) {
            params.setNeutralText(text);
            neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(final String text, final OnClickListener listener) {
            params.setPositiveText(text);
            positiveListener = listener;
            return this;
        }

        public Builder setLinkify(final boolean linkify) {
            params.setLinkify(linkify);
            return this;
        }

        public Builder setTitle(final String title) {
            params.setTitle(title);
            return this;
        }
    }

    /**
     * Carries which button was pressed, as the AlertDialog BUTTON_ constant, inside a fragment
     * result Bundle; toBundle and fromBundle both use the class's canonical name as the key, so a
     * receiver calls fromBundle on the result Bundle to get the code.
     */
    public static class ButtonResult implements Serializable {
        public final int code;

        public ButtonResult(int code) {
            this.code = code;
        }

        public static ButtonResult fromBundle(@NonNull Bundle bundle) {
            return (ButtonResult) bundle.getSerializable(ButtonResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(ButtonResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * All text fields start empty, so a label that is never set leaves its button out in
     * configureBuilder; both booleans start false.
     */
    public static class Params implements Parcelable {
        public static final String BUNDLE_KEY = "DATA";

        private String title = "";
        private CharSequence message = "";
        public String positiveText = "";
        public String negativeText = "";
        private String neutralText = "";
        private String requestKey = "";
        private boolean cancelable;
        private boolean linkify;

        public Params() {
        }

        public static Params fromBundle(@NonNull Bundle bundle) {
            // Returns null when the bundle holds no Params under BUNDLE_KEY.
            return bundle.getParcelable(BUNDLE_KEY);
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public Params setRequestKey(String requestKey) {
            this.requestKey = requestKey;
            return this;
        }

        public Params setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Params setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Params setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Params setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Params setTitle(String title) {
            this.title = title;
            return this;
        }

        public Params setLinkify(boolean linkify) {
            this.linkify = linkify;
            return this;
        }

        /**
         * Wraps this object in a new Bundle under BUNDLE_KEY, the key that fromBundle and
         * onSaveInstanceState also use.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_KEY, this);
            return bundle;
        }

        public Params setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so adding a field means
         * changing both in step; booleans travel as ints, 1 for true.
         */
        protected Params(Parcel in) {
            title = in.readString();
            message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            positiveText = in.readString();
            negativeText = in.readString();
            neutralText = in.readString();
            requestKey = in.readString();
            cancelable = in.readInt() == 1;
            linkify = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(title);
            // The message goes through TextUtils as a CharSequence rather than a String, matching
            // TextUtils.CHAR_SEQUENCE_CREATOR on the read side.
            TextUtils.writeToParcel(message, dest, flags);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
            dest.writeString(neutralText);
            dest.writeString(requestKey);
            dest.writeInt(cancelable ? 1 : 0);
            dest.writeInt(linkify ? 1 : 0);
        }

        public static final Creator<Params> CREATOR =
                new Creator<Params>() {
                    @Override
                    public Params createFromParcel(Parcel in) {
                        return new Params(in);
                    }

                    @Override
                    public Params[] newArray(int size) {
                        return new Params[size];
                    }
                };

        public String getRequestKey() {
            return requestKey;
        }

        public CharSequence getMessage() {
            return message;
        }

        public String getNegativeText() {
            return negativeText;
        }

        public String getNeutralText() {
            return neutralText;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLinkify() {
            return linkify;
        }
    }
}
