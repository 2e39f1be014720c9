/*
 * Shows the login variant of the consent dialog: a non-cancellable message with Agree and Cancel
 * buttons whose text holds tappable terms-of-service and privacy-policy links. The caller passes a
 * gateway in PolicyDialogForLoginArgs through newInstance. onCreateDialog reads it back so link
 * taps can forward it to PolicyActivity. What the buttons do is decided by listeners supplied
 * through the two setters.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyDialogForLogin extends DialogFragment {

    public static final String TAG = "PolicyDialogFragmentForLogin";
    private MessageBinding2                           binding;
    private PolicyDialogForLoginArgs                    args;
    private final Logger log = LoggerFactory.getLogger("ST-PrivacyDialog");

    @Nullable
    private DialogInterface.OnClickListener           positiveListener;
    @Nullable
    private DialogInterface.OnClickListener           negativeListener;

    /**
     * Stores the arguments in the fragment's Bundle, so they are available again if the framework
     * recreates the fragment.
     */
    public static DialogFragment newInstance(@NonNull PolicyDialogForLoginArgs args) {
        PolicyDialogForLogin fragment =  new PolicyDialogForLogin();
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

        // args is assigned only when arguments exist; the link callbacks below read its gateway
        // when tapped.
        if (bundle != null) {
            args = PolicyDialogForLoginArgs.fromBundle(bundle);
        }

        binding = MessageBinding2.inflate(getLayoutInflater(), null, false);
        
        // Back press and outside taps are blocked through the fragment's own flag, which
        // DialogFragment applies to the dialog it shows, as well as through the builder.
        setCancelable(false);
        // The button lambdas look up the listener fields through this reference when clicked, not
        // when built, so listeners set after creation still work.
        PolicyDialogForLogin fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.LOGIN_TITLE)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LOGIN_AGREE),
                        (dialogInterface, which) -> {
                            // If no listener is present at click time, the button only closes the
                            // dialog; listeners are not restored after the fragment is recreated.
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
        // Unlike the app variant, the format uses the default locale; the four arguments fill its
        // placeholders as prefix, terms text, conjunction and privacy text.
        final CharSequence user_agree_policy = Html.fromHtml(String.format(getString(R.string.LOGIN_MESSAGE_FORMAT),
                str_user_agree_prefix, str_user_agree_tos, str_user_agree_and, str_user_agree_privacy));
        // Converting to a plain string discards the spans from Html.fromHtml, so the two
        // ClickableSpans are the only markup on the shown text.
        SpannableStringBuilder spannable_user_agree = new SpannableStringBuilder(user_agree_policy.toString());

        // Finds the first match of the terms text in the rendered message; at index 25 with a
        // 16-character text, the span covers 25 up to but not including 41.
        int start_index = user_agree_policy.toString().indexOf(str_user_agree_tos);
        int end_index = start_index + str_user_agree_tos.length();
        ClickableSpan tosSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                log.trace("onClick TOS");
                // The second argument tells the links apart: 0 here for the terms, 1 in the
                // privacy span.
                PolicyActivity.start(getContext(), 0, args.gateway);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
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

        // The movement method routes taps on the TextView to the ClickableSpans.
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
     * Serialized under its canonical class name; fromBundle and writeToBundle share that key.
     */
    public static class PolicyDialogForLoginArgs implements Serializable {

        private final String gateway;
        private final boolean onPrem;

        public static PolicyDialogForLoginArgs fromBundle(@NonNull Bundle bundle) {
            return (PolicyDialogForLoginArgs) bundle.getSerializable(PolicyDialogForLoginArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PolicyDialogForLoginArgs.class.getCanonicalName(), this);
        }

        private PolicyDialogForLoginArgs(PolicyDialogForLoginArgsBuilder builder) {
            this.gateway = builder.gateway;
            this.onPrem = builder.onPrem;
        }

        public static class PolicyDialogForLoginArgsBuilder {
            private String gateway;
            private boolean onPrem;

            public PolicyDialogForLoginArgs build() {
                return new PolicyDialogForLoginArgs(this);
            }

            public PolicyDialogForLoginArgsBuilder setGateway(String gateway) {
                this.gateway = gateway;
                return this;
            }

            public PolicyDialogForLoginArgsBuilder setOnPrem(boolean onPrem) {
                this.onPrem = onPrem;
                return this;
            }
        }

    }


}
