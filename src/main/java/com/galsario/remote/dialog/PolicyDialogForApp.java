/*
 * Shows a non-cancellable consent dialog with Agree and Cancel buttons, whose message holds two
 * tappable links: one for the terms of service and one for the privacy policy. The gateway passed
 * in PolicyDialogForAppArgs is read in onCreateDialog and handed to PolicyActivity when a link is
 * tapped. What the buttons do is left to listeners the caller sets with setPositiveListener and
 * setNegativeListener.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.MessageBinding2;

import com.galsario.remote.R;
import com.galsario.remote.PolicyActivity;

import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyDialogForApp extends DialogFragment {

    public static final String TAG = "PolicyDialogFragmentForApp";
    private MessageBinding2                           binding;
    private PolicyDialogForAppArgs                    args;
    private final Logger log = LoggerFactory.getLogger("ST-PrivacyDialog");

    /**
     * The listeners are kept only in fields, not in the arguments, so a fragment recreated by the
     * system has none until the setters are called again; the buttons then just close the dialog.
     */
    @Nullable
    private DialogInterface.OnClickListener           positiveListener;
    @Nullable
    private DialogInterface.OnClickListener           negativeListener;

    public static DialogFragment newInstance(@NonNull PolicyDialogForAppArgs args) {
        PolicyDialogForApp fragment =  new PolicyDialogForApp();
        Bundle bundle =  new Bundle();
        args.writeToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        log.trace("");
        Bundle bundle = getArguments();

        // args is assigned only when arguments exist; the link callbacks read args.gateway at tap
        // time.
        if (bundle != null) {
            args = PolicyDialogForAppArgs.fromBundle(bundle);
        }

        binding = MessageBinding2.inflate(getLayoutInflater(), null, false);

        // The lambdas read the listener fields through this reference at click time, so listeners
        // set after the dialog is built are still used.
        PolicyDialogForApp fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.PRIVACY_TITLE)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.AGREE),
                        (dialogInterface, which) -> {
                            if (fragment.positiveListener != null) {
                                fragment.positiveListener.onClick(dialogInterface, which);
                            }
                        })
                .setNegativeButton(getString(R.string.CANCEL),
                        (dialogInterface, which) -> {
                            if (fragment.negativeListener != null) {
                                fragment.negativeListener.onClick(dialogInterface, which);
                            }
                        })
                .create();

        final String str_user_agree_prefix = getString(R.string.AGREE_PREFIX);
        final String str_user_agree_and = getString(R.string.AND);
        final String str_user_agree_tos = getString(R.string.TOS_LINK);
        final String str_user_agree_privacy = getString(R.string.PRIVACY_LINK);
        // The format receives four %s arguments in this order: the prefix, the terms link text,
        // the conjunction and the privacy link text. Locale.US fixes the formatting locale
        // whatever the device setting.
        final CharSequence user_agree_policy = Html.fromHtml(String.format(Locale.US, getString(R.string.PRIVACY_MESSAGE_FORMAT),
                str_user_agree_prefix, str_user_agree_tos, str_user_agree_and, str_user_agree_privacy));
        // toString drops any styling made by Html.fromHtml, leaving plain text on which only the
        // two clickable spans are placed.
        SpannableStringBuilder spannable_user_agree = new SpannableStringBuilder(user_agree_policy.toString());

        // The span covers the first occurrence of the link text, which the formatted message must
        // contain; a 16-character link text found at index 30 gives a span from 30 to 46.
        int start_index = user_agree_policy.toString().indexOf(str_user_agree_tos);
        int end_index = start_index + str_user_agree_tos.length();
        ClickableSpan tosSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                log.trace("onClick TOS");
                // Opens PolicyActivity with 0 for the terms link; the privacy link below passes 1.
                PolicyActivity.start(getContext(), 0, args.gateway);
            }
        };

        spannable_user_agree.setSpan(tosSpan, start_index, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start_index = user_agree_policy.toString().indexOf(str_user_agree_privacy);
        end_index = start_index + str_user_agree_privacy.length();
        ClickableSpan privacySpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                log.trace("onClick Privacy");
                PolicyActivity.start(getContext(), 1, args.gateway);
            }
        };
        spannable_user_agree.setSpan(privacySpan, start_index, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        binding.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        binding.messageView.setText(spannable_user_agree);

        return dialog;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeClickListener) {
        this.negativeListener = negativeClickListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveClickListener) {
        this.positiveListener = positiveClickListener;
    }

    /**
     * Serialized into the arguments under its canonical class name and created only through its
     * builder, where an unset gateway stays null.
     */
    public static class PolicyDialogForAppArgs implements Serializable {

        private final String gateway;
        private final boolean onPrem;

        public static PolicyDialogForAppArgs fromBundle(@NonNull Bundle bundle) {
            return (PolicyDialogForAppArgs) bundle.getSerializable(PolicyDialogForAppArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PolicyDialogForAppArgs.class.getCanonicalName(), this);
        }

        private PolicyDialogForAppArgs(PolicyDialogForAppArgsBuilder builder) {
            this.gateway = builder.gateway;
            this.onPrem = builder.onPrem;
        }

        public static class PolicyDialogForAppArgsBuilder {
            private String gateway;
            private boolean onPrem;

            public PolicyDialogForAppArgs build() {
                return new PolicyDialogForAppArgs(this);
            }

            public PolicyDialogForAppArgsBuilder setGateway(String gateway) {
                this.gateway = gateway;
                return this;
            }

            public PolicyDialogForAppArgsBuilder setOnPrem(boolean onPrem) {
                this.onPrem = onPrem;
                return this;
            }
        }

    }


}
