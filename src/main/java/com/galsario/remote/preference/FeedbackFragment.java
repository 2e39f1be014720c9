/*
 * Collects feedback as four radio-button ratings plus free text and emails it, optionally with a
 * log attachment. Pressing send asks AccountViewModel to prepare the attachment. Its LiveData
 * state then drives a progress dialog while loading. On success, the fragment reports the ratings
 * to TrackingReporter and builds the mail body from account id, app version, device, language,
 * ratings and text. handledResource holds the value already seen, so a state redelivered to a new
 * view does not send the mail twice.
 */
package com.galsario.remote.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppContext;
import com.galsario.remote.EmailReportHelper;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.Resource;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.TrackingReporter;

import app.ui.binding.FeedbackBinding;
import report.AccountViewModel;
import report.AccountViewModelFactory;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String TAG = "FeedbackFragment";
    private FeedbackBinding binding;

    private AccountViewModel viewModel;
    /**
     * Each rating holds a FeedbackLevel value, or null while unanswered; onCreateView sets overall
     * to 8 and leaves the others as they are.
     */
    private Integer overallLevel;
    private Integer performanceLevel;
    private Integer connectionLevel;
    private Integer audioLevel;
    /**
     * The state already present when the observer was attached, or the last SUCCESS handled.
     * It is not sent again.
     */
    private Resource<String> handledResource;


    /**
     * LOADING shows the progress dialog, SUCCESS sends the mail, and any other status only hides
     * the dialog.
     */
    private final Observer<Resource<String>> resourceObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> stringResource) {
            switch (stringResource.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    dismissProgressDialog("ProgressDialogFragment");
                    // This is an identity check: the same Resource object seen when the observer
                    // was attached, or already sent, is skipped, but the dialog is still dismissed
                    // first.
                    if (stringResource == handledResource) {
                        break;
                    }
                    handledResource = stringResource;
                    // Any unanswered group is reported as null.
                    TrackingReporter.report(
                            TrackingHelper.createEmptyEntry()
                                    .setOverallLevel(overallLevel)
                                    .setPerformanceLevel(performanceLevel)
                                    .setConnectionLevel(connectionLevel)
                                    .setAudioLevel(audioLevel)
                    );
                    final String strSubject = getString(R.string.fb_mail_subject);

                    final StringBuilder strBuffer = new StringBuilder();
                    String strAppId = "";
                    // Any failure while reading the account id, such as a different application
                    // class, leaves the id empty.
                    try {
                        strAppId = ((RemoteApp) requireActivity().getApplicationContext()).getAppConfig().accountId;
                    } catch (Exception e) {
                        // do nothing
                    }
                    strAppId = (strAppId == null) ? "" : strAppId;
                    // Each feedback resource string is a format pattern that takes a single
                    // argument.
                    strBuffer.append(String.format(getString(com.galsario.remote.R.string.fb_app_id), strAppId));
                    strBuffer.append("\n");

                    // This placeholder stays in the mail if the package lookup fails.
                    String strAppVersion = "*e.g. Example App  v*.*.*.*";
                    try {
                        PackageInfo pinfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        strAppVersion = pinfo.versionName;
                    } catch (PackageManager.NameNotFoundException e1) {

                    }
                    strBuffer.append(String.format(getString(com.galsario.remote.R.string.fb_app_version), strAppVersion));
                    strBuffer.append("\n");


                    // Shape: MANUFACTURER MODEL/RELEASE PRODUCT (DEVICE - HARDWARE).
                    String strPlatformVersion =
                            Build.MANUFACTURER + " "
                                    + Build.MODEL + "/"
                                    + Build.VERSION.RELEASE + " "
                                    + Build.PRODUCT + " ("
                                    + Build.DEVICE + " - "
                                    + Build.HARDWARE + ")";
                    strBuffer.append(String.format(getString(com.galsario.remote.R.string.fb_platform), strPlatformVersion));
                    strBuffer.append("\n");

                    String strLang = Locale.getDefault().getLanguage();
                    strBuffer.append(String.format(getString(com.galsario.remote.R.string.fb_language), strLang));
                    strBuffer.append("\n");
                    strBuffer.append("---------------------------------------------");
                    strBuffer.append("\n");

                    // An unanswered rating fills its pattern with an empty string; for example, a
                    // null audioLevel leaves criterion 4 blank.
                    strBuffer.append(String.format(getString(R.string.strQECriteria1),
                            valueToString(overallLevel)));
                    strBuffer.append("\n");
                    strBuffer.append(String.format(getString(R.string.strQECriteria2),
                            valueToString(performanceLevel)));
                    strBuffer.append("\n");
                    strBuffer.append(String.format(getString(R.string.strQECriteria3),
                            valueToString(connectionLevel)));
                    strBuffer.append("\n");
                    strBuffer.append(String.format(getString(R.string.strQECriteria4),
                            valueToString(audioLevel)));
                    strBuffer.append("\n");

                    strBuffer.append(getString(R.string.strQECriteria5));
                    strBuffer.append("\n");
                    if (!TextUtils.isEmpty(binding.moreInput.getText().toString())) {
                        strBuffer.append(binding.moreInput.getText().toString());
                    }

                    // An empty attachment path sends the mail with no file; otherwise the path in
                    // the resource data becomes the attachment.
                    EmailReportHelper.sendEmail(getActivity(), strBuffer.toString(), false,
                            strSubject, TextUtils.isEmpty(stringResource.data)? null : new File(stringResource.data));

                    break;
                // No mail is sent here; the dialog is only closed.
                default:
                    dismissProgressDialog("ProgressDialogFragment");
                    break;
            }

        }
    };

    /**
     * Finds the dialog by tag in the parent manager. Any exception, such as the fragment having no
     * manager, is swallowed.
     */
    private void dismissProgressDialog(String progressDialogTag) {
        LOG.trace("tag:{}", progressDialogTag);
        try {
            DialogFragment f =(DialogFragment) getParentFragmentManager().findFragmentByTag(progressDialogTag);
            if (f != null)
                f.dismiss();
        } catch(Exception e) {
            // ignored
        }
    }

    /**
     * Turns null into an empty string; for example, 6 becomes "6".
     */
    public static String valueToString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return obj.toString();
        }
    }

    /**
     * Score stored for each answer: yes gives 8, maybe gives 6, no gives 4.
     */
    private enum FeedbackLevel {
        GOOD_LEVEL(8),
        FAIR_LEVEL(6),
        BAD_LEVEL(4);

        public final int value;

        FeedbackLevel(int value) {
            this.value = value;
        }
    }

    private void setupListeners() {
        // Each group writes only its own field. An id outside its three buttons, such as -1 after
        // the group is cleared, keeps the previous value.
        binding.olRadiogroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.ol_yes) {
                overallLevel = FeedbackLevel.GOOD_LEVEL.value;
            } else if (checkedId == R.id.ol_maybe) {
                overallLevel = FeedbackLevel.FAIR_LEVEL.value;
            } else if (checkedId == R.id.ol_no) {
                overallLevel = FeedbackLevel.BAD_LEVEL.value;
            }
        });

        binding.uiRadiogroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.ui_yes) {
                performanceLevel = FeedbackLevel.GOOD_LEVEL.value;
            } else if (checkedId == R.id.ui_maybe) {
                performanceLevel = FeedbackLevel.FAIR_LEVEL.value;
            } else if (checkedId == R.id.ui_no) {
                performanceLevel = FeedbackLevel.BAD_LEVEL.value;
            }
        });

        // The rc group fills audioLevel, while the vq group below fills connectionLevel.
        binding.rcRadiogroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            if (checkedId == R.id.rc_yes) {
                audioLevel = FeedbackLevel.GOOD_LEVEL.value;
            } else if (checkedId == R.id.rc_maybe) {
                audioLevel = FeedbackLevel.FAIR_LEVEL.value;
            } else if (checkedId == R.id.rc_no) {
                audioLevel = FeedbackLevel.BAD_LEVEL.value;
            }
        });

        binding.vqRadiogroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            if (checkedId == R.id.vq_yes) {
                connectionLevel = FeedbackLevel.GOOD_LEVEL.value;
            } else if (checkedId == R.id.vq_maybe) {
                connectionLevel = FeedbackLevel.FAIR_LEVEL.value;
            } else if (checkedId == R.id.vq_no) {
                connectionLevel = FeedbackLevel.BAD_LEVEL.value;
            }
        });

        binding.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts preparing the attachment from the log directory; the mail goes out
                // later, when the observer sees SUCCESS.
                viewModel.prepareAttachment(((AppContext) requireActivity().getApplicationContext()).getLogDir());
            }
        });

        binding.useBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before opening the beta sign-up URL in a browser.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.galsario.remote.R.style.alert_dialog_theme);

                String title = getString(R.string.strBetaSignupTitle);
                String message = getString(R.string.strBetaSignupSummary);
                String positiveBtn = getString(R.string.strBetaSignupYes);
                String negativeBtn = getString(R.string.strBetaSignupNo);

                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveBtn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strBetaSignupUrl)));
                                        // NO_HISTORY drops the browser activity from the back
                                        // stack once the user leaves it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException exception) {
                                            // Without a handler for the URL, the failure is only
                                            // logged and the user stays here.
                                            LOG.error("Make sure there is at least one Browser app which handles the intent you are calling, " +
                                                    "exception:\n", exception);
                                        }
                                    }
                                })
                        .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // nothing to do
                            }
                        }).create().show();
            }
        });

        final AccountViewModelFactory factory = new AccountViewModelFactory();
        viewModel = new ViewModelProvider(this, factory).get(AccountViewModel.class);
        // The current value is saved before observing, because LiveData delivers it to a new
        // observer at once and it must not send a second mail.
        handledResource = viewModel.attachment.getValue();
        // Delivery is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.attachment.observe(this.getViewLifecycleOwner(), resourceObserver);

        // With no attachment state yet, any progress dialog still shown from an earlier view is
        // closed.
        if (viewModel.attachment.getValue() == null) {
            dismissProgressDialog("ProgressDialogFragment");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding must exist before setupListeners runs, since every listener is set on its
        // views.
        binding = FeedbackBinding.inflate(inflater, container, false);
        setupListeners();
        binding.useBeta.setPaintFlags(binding.useBeta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The report therefore carries 8 for overall unless the user picks another answer.
        overallLevel = FeedbackLevel.GOOD_LEVEL.value;

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cancels attachment work still in progress; viewModel is null only if setupListeners
        // never ran.
        if (viewModel != null) {
            viewModel.cancel();
        }
        super.onDestroyView();
    }

    public void showProgressDialog() {
        LOG.trace("");
        // Don't show progress dialog if Activity is already destroyed
        if (getActivity() == null)
            return;

        final FragmentManager fm;

        try {
            fm = getParentFragmentManager();

            // Returns early if a dialog with this tag already exists, so repeated LOADING events
            // show a single dialog.
            DialogFragment dlg = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
            if (dlg != null) {
                LOG.trace("still show, go skip");
                return;
            }

            ProgressDialogFragment.Config config = new ProgressDialogFragment.Config.ConfigBuilder()
                    .setMessage(getString(R.string.pairing_progress_message))
                    .setCancelable(false)
                    .build();
            ProgressDialogFragment.newInstance(config).show(fm, "ProgressDialogFragment");
            // commit transaction immediately # show dialog in timely manner
            fm.executePendingTransactions();
        } catch (Exception e) {
            // Failures, such as showing after the manager saved its state, are ignored and no
            // dialog appears.
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
        // Assumes the host is an AppCompatActivity; any other host makes this cast throw.
        final ActionBar actionBar =  ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.feedback);
        }
    }

}
