/*
 * Lets the user send diagnostic logs in three ways: upload them and get back a log id, email them
 * as an attachment, or open the newest log file in another app. onCreate picks the identity,
 * either a fixed anonymous one or the logged-in account. It then builds the log-id store and the
 * activity-scoped UploadViewModel. onCreateView inflates the layout and wires the buttons, and
 * onActivityCreated starts observing upload results, which onChanged turns into progress, log-id
 * or error display. If onCreate finds no login it finishes the activity, and the later lifecycle
 * steps return early on the null fields it leaves.
 */
package com.galsario.remote.preference;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.api.UploadLogApi;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppContext;
import com.galsario.remote.EmailReportHelper;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.preference.sendlog.SendLogArgument;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogFileInfo;
import com.galsario.remote.utils.log.LogFileManager;

import report.AccountViewModel;
import report.AccountViewModelFactory;
import upload.UploadViewModel;
import upload.UploadViewModelFactory;
import app.ui.binding.DebugLogUploadBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentSendLog extends Fragment implements Observer<Resource<SendLogResult>> {
    private final Logger mLogger = LoggerFactory.getLogger("ST-Main");
    private static final String ANONYMOUS_DISPLAY_NAME = "MVeciveddeviceVM";
    /**
     * Boolean fragment argument; when true, onCreate uses the fixed anonymous name and email
     * instead of the logged-in account, and teamId stays null.
     */
    public static final String ARGUMENT_KEY_ANONYMOUS_UPLOAD = "ARGUMENT_KEY_ANONYMOUS_UPLOAD";
    /**
     * Set in onCreateView; every observer and click handler below writes through it, so they
     * assume the view exists.
     */
    private DebugLogUploadBinding binding;
    /**
     * Created lazily in startUpload, so it exists only once the email path has been used.
     */
    private AccountViewModel sendLogViewModel;
    private static final String ANONYMOUS_EMAIL = "guest@upload.example";
    /**
     * userEmail, deviceName and teamId are filled in onCreate and later fed to the upload request
     * and to logFileManager.record.
     */
    private String userEmail;
    private String deviceName;
    private String teamId;
    private LogFileManager logFileManager;
    private LogIdStore logIdStore;
    private UploadViewModel uploadViewModel;

    /**
     * Drives the email button from the attachment preparation state. While loading, the button is
     * disabled and a spinner is shown. On success it builds a subject stamped with the current
     * time and a body with app version, device and locale details, then hands both to
     * EmailReportHelper. Any other status only re-enables the button.
     */
    private final Observer<Resource<String>> attachmentObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> resource) {
            switch (resource.status) {
                case LOADING:
                    binding.btnEmailLog.setClickable(false);
                    binding.btnEmailLog.setEnabled(false);
                    binding.emailProgress.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    binding.btnEmailLog.setClickable(true);
                    binding.btnEmailLog.setEnabled(true);
                    binding.emailProgress.setVisibility(View.GONE);

                    Locale curLocale = Locale.getDefault();
                    final String currentDate =
                            (new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US)).format(new Date());
                    String subject = getString(com.galsario.remote.R.string.send_logs_email_subject, currentDate);
                    String body = getString(com.galsario.remote.R.string.send_logs_email_body, getString(com.galsario.remote.R.string.settings_sendlogs),
                            "3.8.4.6",
                            30804060,
                            Build.MANUFACTURER,
                            Build.MODEL,
                            Build.VERSION.RELEASE,
                            Build.PRODUCT,
                            Build.DEVICE,
                            Build.HARDWARE,
                            curLocale.getLanguage(),
                            curLocale.getCountry());

                    // A null or empty path from the view model means no prepared file, so a null
                    // attachment is passed.
                    File attachFile = TextUtils.isEmpty(resource.data) ? null : new File(resource.data);
                    EmailReportHelper.sendEmail(getActivity(), body, false, subject, attachFile);
                    break;
                default:
                    binding.btnEmailLog.setClickable(true);
                    binding.btnEmailLog.setEnabled(true);
                    binding.emailProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts the email path, not the server upload. It gets the fragment-scoped AccountViewModel
     * and observes its attachment LiveData. It then asks the view model to prepare an attachment
     * from the log folder, and the result arrives in attachmentObserver. LiveData accepts the same
     * observer and owner again on later clicks without adding a second one.
     */
    private void startUpload() {
        mLogger.trace("");
        //region lifecycle viewmodel
        AccountViewModelFactory viewModelFactory = new AccountViewModelFactory();
        sendLogViewModel = new ViewModelProvider(this, viewModelFactory)
                .get(AccountViewModel.class);
        //endregion
        sendLogViewModel.attachment.observe(this, attachmentObserver);

        File logFolder = ((AppContext) getContext().getApplicationContext()).getLogDir();
        sendLogViewModel.prepareAttachment(logFolder);
    }

    /**
     * Fills errorText for an ERROR result. A non-null message is only logged and the text is left
     * unchanged; otherwise resource.data must be present. Result 1 records the task and shows the
     * code in hex, so code 255 gives "0xff", or clears the text when there is no code. Result 100
     * shows a fixed reference, and any other value changes nothing.
     */
    private void showError(Resource<SendLogResult> resource) {
        String message = resource.message;
        if (message != null) {
            mLogger.error("unexpected error:{}", message);
            return;
        }

        switch (resource.data.result) {
            case 1:
                LogFileInfo logFileInfo = resource.data.getTask();
                logFileManager.record(userEmail, logFileInfo);
                Integer code = resource.data.getCode();
                if (code != null) {
                    binding.errorText.setText(getString(R.string.support_service_reference_no,
                            "0x" + Integer.toHexString(code)));
                } else {
                    binding.errorText.setText("");
                }
                break;
            case 100:
                binding.errorText.setText(getString(R.string.support_service_reference_no, "glu"));
                break;
        }
    }

    /**
     * Keeps the last uploaded log id under one key. read returns an empty string when nothing was
     * saved, which initViews treats as no id. apply writes asynchronously, so the id is visible in
     * memory at once but reaches disk later.
     */
    private class PrefLogIdStore implements LogIdStore {
        private static final String KEY_UPLOAD_LOG_ID = "SP_KEY_UPLOAD_LOG_ID";
        private final SharedPreferences prefs;

        public PrefLogIdStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void save(String logId) {
            prefs.edit().putString(KEY_UPLOAD_LOG_ID, logId).apply();
        }

        @Override
        public String read() {
            return prefs.getString(KEY_UPLOAD_LOG_ID, "");
        }
    }

    /**
     * Shows a previously saved log id, underlines the open-log link and attaches the click
     * handlers. It needs logIdStore and uploadViewModel from onCreate, which onCreateView
     * guarantees by returning early otherwise.
     */
    private void initViews() {
        String logId = logIdStore.read();
        if (!TextUtils.isEmpty(logId)) {
            binding.logIdLayout.setVisibility(View.VISIBLE);
            binding.logIdText.setText(logId);
        }

        binding.openLogLink.setPaintFlags(binding.openLogLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File logFolder = ((RemoteApp) getContext().getApplicationContext()).getLogDir();
                if (logFolder == null) {
                    mLogger.warn("log folder is null");
                    return;
                }
                // Builds the request from the identity chosen in onCreate; the outcome comes back
                // through uploadViewModel.result, which onActivityCreated observes.
                uploadViewModel.upload(new SendLogArgument
                        .Builder(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                        .setLookupVersion("3.8.4.0")
                        .setLogFolder(logFolder)
                        .setUsername(userEmail)
                        .setPassword(deviceName)
                        .setAddress(teamId)
                        .build());
            }
        });
        binding.btnEmailLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        binding.openLogLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLatestLogFile();
            }
        });
        binding.btnCopyLogId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure, such as a null clipboard service, is caught and logged, so no toast
                // is shown and the fragment keeps running.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("LogId", binding.logIdText.getText());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getContext(), com.galsario.remote.R.string.log_id_copied,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    mLogger.error("copy log id error!", e);
                }
            }
        });
    }

    /**
     * Allow user to open latest log with external app
     */
    private void openLatestLogFile() {
        mLogger.trace("");

        File logFolder = ((RemoteApp) getContext().getApplicationContext()).getLogDir();
        if (logFolder == null) {
            return;
        }

        List<File> logFiles = new ArrayList<>();
        // listFiles returns null when the folder cannot be listed, which then falls through to the
        // empty-list return below.
        File[] files = logFolder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Ignore all folders
                if (!f.isDirectory()) {
                    logFiles.add(f);
                }
            }
        }

        // If there is no files in logs folder, skip it.
        if (logFiles.isEmpty()) {
            return;
        }

        // Sort all files base on modified date, the newest file will be the first
        File[] logArray = logFiles.toArray(new File[0]);
        // Sorts by descending lastModified. With o1 at 2000 ms and o2 at 1000 ms, v = 1000 > 0
        // gives -1, so o1 comes first. Mapping the sign of the long difference avoids the overflow
        // a cast to int could cause on large gaps.
        Arrays.sort(logArray, new Comparator<File>() {
            public int compare(File o1, File o2) {
                long v = o1.lastModified() - o2.lastModified();
                return v > 0 ? -1 : (v == 0 ? 0 : 1);
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });

        Intent intent = new Intent();
        final File target = logArray[0];
        // With no dot, pos is -1 and the whole name becomes the extension; for app.log, pos = 3
        // and ext = "log". An unknown extension yields a null MIME type.
        int pos = target.getName().lastIndexOf(".");
        String ext = target.getName().substring(pos + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().packageName + ".provider", target);
        } else {
            uri = Uri.fromFile(target);
        }
        intent.setDataAndType(uri, type);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can view this type, so the user gets a toast instead
            // of a crash.
            Toast.makeText(getActivity(), getString(R.string.open_log_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the identity, creates the log-id store over UserPrefs for that account and obtains the
     * upload view model. The anonymous path builds a throwaway AccountItem so UserPrefs and the
     * factory still get an account.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mLogger.trace("");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        RemoteApp appContext = (RemoteApp) getContext().getApplicationContext();
        AccountItem accountItem = null;
        if (getArguments() != null && getArguments().getBoolean(ARGUMENT_KEY_ANONYMOUS_UPLOAD)) {
            accountItem = new AccountItem.Builder()
                    .credentials(ANONYMOUS_DISPLAY_NAME, null)
                    .email(ANONYMOUS_EMAIL)
                    .build();
            userEmail = ANONYMOUS_EMAIL;
            deviceName = ANONYMOUS_DISPLAY_NAME;
        } else {
            accountItem = appContext.getLoginInfo().getLoginOption();
            // No logged-in account: request logout with auto-login and finish the activity.
            // Returning here leaves logIdStore and uploadViewModel null, which onCreateView and
            // onActivityCreated check for.
            if (accountItem == null) {
                mLogger.warn("error state, need re-login!");
                // Set logout and trigger auto-login to force re-login
                ((RemoteApp) getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                getActivity().finish();
                return;
            } else {
                userEmail = accountItem.accountId;
                deviceName = accountItem.displayName;
                teamId = accountItem.normalizedEmail;
            }
        }
        logIdStore = new PrefLogIdStore(new UserPrefs(getContext(), accountItem).getPrefs());
        logFileManager = appContext.getLogCollector();
        //region lifecycle viewmodel
        UploadViewModelFactory viewModelFactory = new UploadViewModelFactory(
                getContext(),
                appContext.getLookupClient(),
                accountItem.accountId,
                logIdStore
        );
        // Scoped to the activity, not the fragment, so the view model and a running upload survive
        // this fragment being recreated within the same activity.
        uploadViewModel = new ViewModelProvider(getActivity(), viewModelFactory)
                .get(UploadViewModel.class);
        //endregion
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.trace("");
        // onCreate bailed out while the activity finishes, so no view is created.
        if (logIdStore == null) {
            return null;
        }
        binding = DebugLogUploadBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    /**
     * Mirrors upload state into the UI. On success it persists the log id before showing it, so it
     * reappears on the next visit, and records the uploaded task for userEmail.
     */
    @Override
    public void onChanged(Resource<SendLogResult> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                binding.uploadProgress.setVisibility(View.VISIBLE);
                binding.uploadingHint.setVisibility(View.VISIBLE);
                binding.errorText.setVisibility(View.GONE);
                binding.logIdLayout.setVisibility(View.GONE);
                binding.btnUpload.setEnabled(false);
                break;
            case SUCCESS:
                binding.uploadProgress.setVisibility(View.GONE);
                binding.uploadingHint.setVisibility(View.GONE);
                binding.errorText.setVisibility(View.GONE);
                binding.logIdLayout.setVisibility(View.VISIBLE);
                binding.btnUpload.setEnabled(true);

                String logId = resource.data.getLogId();
                LogFileInfo logFileInfo = resource.data.getTask();
                logIdStore.save(logId);
                binding.logIdText.setText(logId);
                logFileManager.record(userEmail, logFileInfo);
                break;
            case ERROR:
                binding.uploadProgress.setVisibility(View.GONE);
                binding.uploadingHint.setVisibility(View.GONE);
                binding.errorText.setVisibility(View.VISIBLE);
                binding.logIdLayout.setVisibility(View.GONE);
                binding.btnUpload.setEnabled(true);

                showError(resource);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        mLogger.trace("");
        super.onDestroy();
    }

    /**
     * Observes with the view lifecycle owner, so results stop arriving once the view is destroyed.
     * It assumes the host is an AppCompatActivity with a support action bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mLogger.trace("");
        super.onActivityCreated(savedInstanceState);
        if (uploadViewModel == null) {
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.view_send_logs_title);

        uploadViewModel.result.observe(getViewLifecycleOwner(), this);
    }


    /**
     * Also handed to UploadViewModelFactory, so the view model and this fragment share the same
     * store.
     */
    public interface LogIdStore {
        void save(String logId);

        String read();
    }

}
