/*
 * Shows an alert warning about an SSL certificate, with an optional panel listing each certificate
 * in the chain with its details. A caller fills a Serializable Builder and calls
 * createDialogFragment, which stores the builder as the only argument. onCreate reads it for
 * cancelability. onCreateDialog inflates the layout, fills it through setupContent, then adds the
 * title and buttons to an AlertDialog. Both buttons call this fragment's onClick, which forwards
 * to the listeners given to setPositiveListener and setNegativeListener. Those listeners live only
 * in fields, while everything else travels in the arguments bundle.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.CertDetailBinding;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslCertAlertDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    public static final String TAG = "DIALOG_SSL_CERT_TAG";

    /**
     * Key for the serialized Builder, written by createDialogFragment and read by readArguments.
     */
    private static final String DATA_KEY = "DATA";

    private final Logger logger = LoggerFactory.getLogger("ST-SSLCertAlertDialog");

    /**
     * Writes each byte as two uppercase hex digits and puts the separator only between bytes. For
     * bytes 0x0A and 0xFF with ':' the result is "0A:FF", and an empty array gives an empty
     * string.
     */
    private static String toHexString(byte[] bytes, char separator) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i]));
            if (i != bytes.length - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * Each text can come from a literal or a string resource. A title or button literal wins when
     * non-null, and the message literal wins when non-empty. A resource id of zero counts as
     * unset, so with neither, that element is left out or keeps the layout text.
     */
    public static class Builder implements Serializable {

        private String title;
        private String message;

        @StringRes
        private int titleRes;

        @StringRes
        private int messageRes;

        /**
         * Applied both to the fragment in onCreate and to the AlertDialog builder.
         */
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        /**
         * Hides only ignoreText; whether the details link appears depends on certificates, not on
         * this flag.
         */
        private boolean hideDetails;

        private String negativeButtonText;
        private String positiveButtonText;

        @StringRes
        private int negativeButtonTextRes;
        @StringRes
        private int positiveButtonTextRes;

        private X509Certificate[] certificates;

        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        /**
         * The builder itself becomes the fragment's sole argument.
         */
        public SslCertAlertDialog createDialogFragment() {
            SslCertAlertDialog dialog = new SslCertAlertDialog();
            Bundle args = new Bundle();
            args.putSerializable(DATA_KEY, this);
            dialog.setArguments(args);
            return dialog;
        }

        public Builder setHideDetails(boolean hideDetails) {
            this.hideDetails = hideDetails;
            return this;
        }

        public Builder setMessageRes(@StringRes int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButtonTextRes(@StringRes int negativeButtonTextRes) {
            this.negativeButtonTextRes = negativeButtonTextRes;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setPositiveButtonTextRes(@StringRes int positiveButtonTextRes) {
            this.positiveButtonTextRes = positiveButtonTextRes;
            return this;
        }
    }

    private CertDetailBinding binding;

    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    /**
     * Returns null when no arguments were set, as when the fragment is constructed directly rather
     * than through createDialogFragment.
     */
    @Nullable
    private Builder readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            return (Builder) args.getSerializable(DATA_KEY);
        }
        return null;
    }

    /**
     * Hashes the DER encoding with the named algorithm and joins the hex bytes with spaces. A null
     * certificate, an encoding failure or an unknown algorithm name yields an empty string instead
     * of an exception.
     */
    private static String fingerprint(X509Certificate x509, String hashAlgorithm) {
        if (x509 == null) {
            return "";
        }

        try {
            byte[] der = x509.getEncoded();
            MessageDigest messageDigest = MessageDigest.getInstance(hashAlgorithm);
            byte[] fingerprint = messageDigest.digest(der);
            return toHexString(fingerprint, ' ');
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Labels each entry by the subject common name and falls back to the full subject name when
     * the common name is empty. Spinner positions equal array indexes, so a selection maps back to
     * the same certificate.
     */
    private void setupCertificateSpinner(X509Certificate[] certificates) {
        List<String> certificateNames = new ArrayList<>();
        for (X509Certificate c : certificates) {
            SslCertificate sslCertificate = new SslCertificate(c);

            if (!TextUtils.isEmpty(sslCertificate.getIssuedTo().getCName())) {
                certificateNames.add(sslCertificate.getIssuedTo().getCName());
            } else {
                certificateNames.add(sslCertificate.getIssuedTo().getUName());
            }

        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, certificateNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        binding.certSpinner.setAdapter(arrayAdapter);

        binding.certSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the certificates array captured from the builder.
                X509Certificate certificate = certificates[position];
                showCertificateDetails(certificate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupContent(@NonNull View parent, @NonNull Builder builder) {

        // The message text in the layout is replaced only by a non-empty message or a message
        // resource.
        binding.ignoreText.setVisibility(builder.hideDetails ? View.GONE : View.VISIBLE);

        // An empty message string falls through to messageRes. When both are unset, the layout's
        // own text stays.
        if (!TextUtils.isEmpty(builder.message)) {
            binding.error.setText(builder.message);
        } else if (builder.messageRes != 0) {
            binding.error.setText(builder.messageRes);
        }

        // With no certificates the details link is hidden, and neither the spinner nor the detail
        // fields are filled.
        if (builder.certificates == null || builder.certificates.length == 0) {
            binding.showDetail.setVisibility(View.GONE);
            return;
        }

        // Reveals the details and spinner and hides the link itself, so the panel opens once and
        // stays open.
        binding.showDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.detailLayout.setVisibility(View.VISIBLE);
                binding.certSpinner.setVisibility(View.VISIBLE);
                binding.showDetail.setVisibility(View.GONE);
            }
        });
        ViewUtils.applyRipple(binding.showDetail);

        setupCertificateSpinner(builder.certificates);
        // Fills the detail fields with the first certificate right away, matching the spinner's
        // first entry.
        showCertificateDetails(builder.certificates[0]);
    }

    /**
     * The serial number comes from BigInteger.toByteArray, which adds a leading zero byte when a
     * positive value has its top bit set; for example, 0x80 shows as "00:80". Dates use
     * day/month/year in the default locale.
     */
    private void showCertificateDetails(@NonNull X509Certificate x509) {
        SslCertificate certificate = new SslCertificate(x509);

        String issuedTo = certificate.getIssuedTo().getCName();
        String serialNumber = toHexString(x509.getSerialNumber().toByteArray(), ':');
        String issuedBy = certificate.getIssuedBy().getCName();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String issuedOn = sdf.format(certificate.getValidNotBeforeDate());
        String expiredOn = sdf.format(certificate.getValidNotAfterDate());
        String verificationHashSha256 = fingerprint(x509, "SHA256");
        String fingerprintSha1 = fingerprint(x509, "SHA1");

        binding.issuedTo.setText(issuedTo);
        binding.serialNumber.setText(serialNumber);
        binding.issuedBy.setText(issuedBy);
        binding.issuedOn.setText(issuedOn);
        binding.expiresOn.setText(expiredOn);
        binding.fingerprintSha256.setText(verificationHashSha256);
        binding.fingerprintSha1.setText(fingerprintSha1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment keeps its default cancelability.
        Builder builder = readArguments();
        if (builder != null) {
            setCancelable(builder.cancelable);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog hosts the view through setView.
        View parent = getActivity().getLayoutInflater().inflate(R.layout.ssl_cert_alert_dialog, null);
        binding = CertDetailBinding.bind(parent);

        Builder builder = readArguments();
        // Fails at once when the fragment was not made through createDialogFragment, since every
        // setting below comes from the builder.
        if (builder == null) {
            throw new IllegalArgumentException("SSLCertAlertDialog create with illegal argument");
        }

        setupContent(parent, builder);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(parent)
                .setCancelable(builder.cancelable);

        if (builder.title != null) {
            alertDialogBuilder.setTitle(builder.title);
        } else if (builder.titleRes != 0) {
            alertDialogBuilder.setTitle(builder.titleRes);
        }

        // A button is added only when its text is given; both use this fragment as their click
        // listener.
        if (builder.positiveButtonText != null) {
            alertDialogBuilder.setPositiveButton(builder.positiveButtonText, this);
        } else if (builder.positiveButtonTextRes != 0) {
            alertDialogBuilder.setPositiveButton(builder.positiveButtonTextRes, this);
        }

        if (builder.negativeButtonText != null) {
            alertDialogBuilder.setNegativeButton(builder.negativeButtonText, this);
        } else if (builder.negativeButtonTextRes != 0) {
            alertDialogBuilder.setNegativeButton(builder.negativeButtonTextRes, this);
        }

        AlertDialog dialog = alertDialogBuilder.create();
        // Set on the created dialog because AlertDialog.Builder has no touch-outside option.
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        return dialog;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Routes by button id and ignores other ids. When no listener is set, the click does nothing
     * beyond AlertDialog's own dismissal.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (this.positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                break;
            case Dialog.BUTTON_NEGATIVE:
                if (this.negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
        }
    }
}
