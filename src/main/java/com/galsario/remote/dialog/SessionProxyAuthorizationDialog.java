/*
 * Extends ProxyAuthDialogFragment so that the user's answer to a proxy authorization prompt
 * reaches the parent fragment manager as a fragment result. The AuthRequest enters the fragment in
 * its arguments under the DATA key. Each outcome leaves as an AuthResult serialized under its
 * class's canonical name: cancel reports false, and a button click reports true only for the
 * positive button. A receiver listens for SESSION_TAG and reads the bundle with
 * AuthResult.fromBundle.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galsario.remote.ProxyAuthDialogFragment;

import java.io.Serializable;

public class SessionProxyAuthorizationDialog extends ProxyAuthDialogFragment {

    /**
     * SESSION_TAG is the key passed with every result bundle, so the receiver must use the same
     * string.
     */
    public static final String SESSION_TAG = "SessionProxyAuthorizationDialogFragment";

    public static Fragment newInstance(@NonNull AuthRequest request) {
        Fragment fragment = new SessionProxyAuthorizationDialog();

        Bundle args = new Bundle();
        request.saveToBundle(args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Reads the request that newInstance wrote; the dialog itself is built by the superclass.
        Bundle args = getArguments();
        AuthRequest arg = AuthRequest.fromBundle(args);

        return super.onCreateDialog(savedInstance);
    }

    @Override
    public void onCancel(@NonNull DialogInterface di) {
        super.onCancel(di);

        // Cancelling, for example with back or a tap outside, reports not authorized.
        AuthResult result = new AuthResult(false);
        getParentFragmentManager().setFragmentResult(SESSION_TAG, result.toBundle());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // Only BUTTON_POSITIVE counts as authorized; the negative and neutral buttons both give
        // false.
        AuthResult result = new AuthResult(DialogInterface.BUTTON_POSITIVE == which);
        getParentFragmentManager().setFragmentResult(SESSION_TAG, result.toBundle());
    }

    public static class AuthResult implements Serializable {
        public AuthResult(boolean connected) {
            this.authorized = connected;
        }

        public static AuthResult fromBundle(@NonNull Bundle bundle) {
            return (AuthResult) bundle.getSerializable(AuthResult.class.getCanonicalName());
        }

        /**
         * Final and set only by the constructor, so a result keeps the value it was created with.
         */
        public final boolean authorized;

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(AuthResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    public static class AuthRequest implements Serializable {
        private AuthRequest(AuthRequestBuilder builder) {
            requestId = builder.requestId;
        }

        /**
         * fromBundle and saveToBundle share this key, so a request can be read only from a bundle
         * that saveToBundle wrote.
         */
        private static final String KEY_DATA = "DATA";
        private final long requestId;

        public static AuthRequest fromBundle(@NonNull Bundle bundle) {
            return (AuthRequest) bundle.getSerializable(KEY_DATA);
        }

        public static class AuthRequestBuilder {
            private long requestId;

            public AuthRequest build() {
                return new AuthRequest(this);
            }

            public AuthRequestBuilder setRequestId(long requestId) {
                this.requestId = requestId;
                return this;
            }
        }

        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(KEY_DATA, this);
        }
    }
}
