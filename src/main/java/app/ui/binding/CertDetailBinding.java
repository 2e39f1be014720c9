/*
 * Gives typed access to the twelve required child views of the cert_detail layout. These are the
 * certSpinner spinner, the detailLayout scroll view, and text views named for issuer, dates,
 * serial number and the SHA-1 and SHA-256 fingerprints. Inflating always goes through bind, which
 * resolves the views one at a time and throws on the first missing one. Otherwise bind builds the
 * instance through the private constructor. The layout's top view must be a LinearLayout, because
 * bind casts the root to that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CertDetailBinding implements ViewBinding {
    /**
     * Private and typed as LinearLayout to match the cast in bind; callers get it from getRoot.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Spinner certSpinner;

    @NonNull
    public final ScrollView detailLayout;

    @NonNull
    public final TextView error;

    @NonNull
    public final TextView expiresOn;

    @NonNull
    public final TextView fingerprintSha1;

    @NonNull
    public final TextView fingerprintSha256;

    @NonNull
    public final TextView ignoreText;

    @NonNull
    public final TextView issuedBy;

    @NonNull
    public final TextView issuedOn;

    @NonNull
    public final TextView issuedTo;

    @NonNull
    public final TextView serialNumber;

    @NonNull
    public final TextView showDetail;

    /**
     * Every argument comes from a successful lookup in bind, so each public field stays non-null
     * for the life of the object. Adding a view means adding a field, a parameter, an assignment
     * and a lookup together.
     */
    private CertDetailBinding(@NonNull LinearLayout rootView, @NonNull Spinner certSpinner,
            @NonNull ScrollView detailLayout, @NonNull TextView error, @NonNull TextView expiresOn,
            @NonNull TextView fingerprintSha1, @NonNull TextView fingerprintSha256,
            @NonNull TextView ignoreText, @NonNull TextView issuedBy, @NonNull TextView issuedOn,
            @NonNull TextView issuedTo, @NonNull TextView serialNumber,
            @NonNull TextView showDetail) {
        this.root = rootView;
        this.certSpinner = certSpinner;
        this.detailLayout = detailLayout;
        this.error = error;
        this.expiresOn = expiresOn;
        this.fingerprintSha1 = fingerprintSha1;
        this.fingerprintSha256 = fingerprintSha256;
        this.ignoreText = ignoreText;
        this.issuedBy = issuedBy;
        this.issuedOn = issuedOn;
        this.issuedTo = issuedTo;
        this.serialNumber = serialNumber;
        this.showDetail = showDetail;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CertDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching, which leaves placement to the
        // caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CertDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater derive layout params from the parent without
        // adding the view. The addView below adds it only on request.
        View root = inflater.inflate(R.layout.cert_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CertDetailBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        // Twelve lookups run in alphabetical order of id names. If only serial_number is missing,
        // ten lookups succeed and the eleventh breaks with id set to R.id.serial_number, so
        // show_detail is never checked.
        missingId: {
            id = R.id.cert_spinner;
            Spinner certSpinner = ViewBindings.findChildViewById(rootView, id);
            if (certSpinner == null) {
                break missingId;
            }

            id = R.id.detail_layout;
            ScrollView detailLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailLayout == null) {
                break missingId;
            }

            id = R.id.error;
            TextView error = ViewBindings.findChildViewById(rootView, id);
            if (error == null) {
                break missingId;
            }

            id = R.id.expires_on;
            TextView expiresOn = ViewBindings.findChildViewById(rootView, id);
            if (expiresOn == null) {
                break missingId;
            }

            id = R.id.fingerprint_sha1;
            TextView fingerprintSha1 = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintSha1 == null) {
                break missingId;
            }

            id = R.id.fingerprint_sha256;
            TextView fingerprintSha256 = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintSha256 == null) {
                break missingId;
            }

            id = R.id.ignore_text;
            TextView ignoreText = ViewBindings.findChildViewById(rootView, id);
            if (ignoreText == null) {
                break missingId;
            }

            id = R.id.issued_by;
            TextView issuedBy = ViewBindings.findChildViewById(rootView, id);
            if (issuedBy == null) {
                break missingId;
            }

            id = R.id.issued_on;
            TextView issuedOn = ViewBindings.findChildViewById(rootView, id);
            if (issuedOn == null) {
                break missingId;
            }

            id = R.id.issued_to;
            TextView issuedTo = ViewBindings.findChildViewById(rootView, id);
            if (issuedTo == null) {
                break missingId;
            }

            id = R.id.serial_number;
            TextView serialNumber = ViewBindings.findChildViewById(rootView, id);
            if (serialNumber == null) {
                break missingId;
            }

            id = R.id.show_detail;
            TextView showDetail = ViewBindings.findChildViewById(rootView, id);
            if (showDetail == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded. The cast assumes the layout's top
            // view is a LinearLayout.
            return new CertDetailBinding((LinearLayout) rootView, certSpinner, detailLayout, error,
                    expiresOn, fingerprintSha1, fingerprintSha256, ignoreText, issuedBy, issuedOn,
                    issuedTo, serialNumber, showDetail);
        }
        // getResourceName maps the stored id back to its name, so the message identifies the view,
        // for example with an ending of id/issued_on.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
