/*
 * Shows an update prompt built from an UpdateInfo carried in the fragment arguments. Release notes
 * come from one source, picked in order: a notes URL fetched on a background thread into a
 * WebView, inline HTML, plain text, or none. Skip stores the offered version in preferences.
 * Update now chooses between the in-app updater, the store and the browser. Later only closes. The
 * background download is cancelled in onDestroyView, and updateArguments can swap in new info and
 * rebind while the dialog is open.
 */
package com.galsario.remote.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.update.UpdateUtils;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.NoteBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update prompt. UpdateInfo travels in the Bundle given to setArguments and is read back through
 * readUpdateInfo, keyed by the UpdateInfo canonical class name.
 */
public class UpdateDialogFragment extends DialogFragment {
    public static final String TAG = "UpdateDialogFragment";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Update");

    // Fetches the release notes page in the background and shows it in the web view
    public static class NotesDownloader {
        /**
         * A single thread runs downloads one at a time in submission order. The handler posts each
         * result back to the main thread, where the WebView must be touched.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Holds only the most recently submitted task, so cancel affects only that one.
         */
        private Future<?> task;

        /**
         * readLine drops line endings, so lines are joined with nothing between them:
         * "<p>a</p>\n<p>b</p>" becomes "<p>a</p><p>b</p>". An IOException, which HttpURLConnection
         * also raises for error status codes, leaves whatever was read before it. That is an empty
         * string if it failed before the first line.
         */
        private String fetchHtml(String urlString) {
            StringBuilder content = new StringBuilder();
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Each timeout is 10000 ms: one for connecting and one for each read, not for the
                // whole download.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    content.append(inputLine);
                }
            } catch (IOException e) {
                LOG.error("downloadHtml exception:\n", e);
            } finally {
                // The reader is closed before the connection is disconnected. A failing close is
                // logged, not thrown.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LOG.error("downloadHtml exception:\n", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return content.toString();
        }

        public void cancel() {
            // Only a task that exists and is not done is cancelled. cancel(true) also asks for the
            // running worker thread to be interrupted.
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        /**
         * The fetch runs on the executor and the result is applied on the main thread. A non-empty
         * page is loaded into the WebView, and an empty result hides it.
         */
        public Future<?> loadNotesInto(String urlString, WebView webView) {
            task = executor.submit(() -> {
                String html = fetchHtml(urlString);

                handler.post(() -> {
                    if (!StringUtils.isEmpty(html)) {
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } else {
                        webView.setVisibility(View.GONE);
                    }
                });
            });
            return task;
        }
    }

    /**
     * An immutable value passed through the arguments Bundle. Any field may be null, and
     * bindContent treats null and empty notes sources alike.
     */
    public static class UpdateInfo implements Serializable {
        private final String description;
        private final String notes;
        private final String notesHtml;
        private final String notesUrl;
        private final String url;
        private final String version;

        public static class UpdateInfoBuilder {
            private String description;
            private String notes;
            private String notesHtml;
            private String notesUrl;
            private String url;
            private String version;

            public UpdateInfo build() {
                return new UpdateInfo(this);
            }

            public UpdateInfoBuilder setDescription(String description) {
                this.description = description;
                return this;
            }

            public UpdateInfoBuilder setNotesHtml(String notesHtml) {
                this.notesHtml = notesHtml;
                return this;
            }

            public UpdateInfoBuilder setNotes(String notes) {
                this.notes = notes;
                return this;
            }

            public UpdateInfoBuilder setNotesUrl(String notesUrl) {
                this.notesUrl = notesUrl;
                return this;
            }

            public UpdateInfoBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public UpdateInfoBuilder setVersion(String version) {
                this.version = version;
                return this;
            }
        }

        public static UpdateInfo fromBundle(@NonNull Bundle bundle) {
            return (UpdateInfo) bundle.getSerializable(UpdateInfo.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(UpdateInfo.class.getCanonicalName(), this);
        }

        private UpdateInfo(UpdateInfoBuilder builder) {
            description = builder.description;
            notes = builder.notes;
            notesHtml = builder.notesHtml;
            notesUrl = builder.notesUrl;
            url = builder.url;
            version = builder.version;
        }
    }

    private UpdateInfo updateInfo;
    private NotesDownloader downloader;
    private NoteBinding binding;

    /**
     * The info goes in a fresh Bundle; onCreate reads it back via readUpdateInfo(getArguments()).
     */
    public static DialogFragment newInstance(@NonNull UpdateInfo info) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        info.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null bundle keeps the current updateInfo. Otherwise it is replaced, and becomes null when
     * the bundle has no UpdateInfo entry.
     */
    private void readUpdateInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        updateInfo = UpdateInfo.fromBundle(bundle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    private void bindContent() {
        // Returns before onCreateDialog has inflated the binding, so updateArguments called early
        // only stores the new info.
        if (binding == null) {
            return;
        }

        binding.title.setText(String.format(getString(R.string.update_title), getString(R.string.app_name)));
        binding.description.setText(String.format(getString(R.string.update_message),
                                                  getString(R.string.app_name),
                                                  "3.8.4.6",
                                                  updateInfo.version));

        binding.noteWebview.getSettings().setJavaScriptEnabled(true);
        binding.noteWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        binding.noteWebview.setBackgroundColor(Color.parseColor("#F7F7F7"));
        // Order of sources: notesUrl, then notesHtml, then notes. For example, an empty notesUrl
        // with notesHtml "<b>x</b>" shows that HTML in the WebView and hides the text view. Only
        // one source is ever shown.
        if (!StringUtils.isEmpty(updateInfo.notesUrl)) {
            binding.noteText.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.VISIBLE);
            // binding and downloader are both created in onCreateDialog, so the binding null-check
            // at the top also ensures downloader exists here.
            downloader.loadNotesInto(updateInfo.notesUrl, binding.noteWebview);
        } else if (!StringUtils.isEmpty(updateInfo.notesHtml)) {
            binding.noteText.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.VISIBLE);

            binding.noteWebview.loadDataWithBaseURL(null, updateInfo.notesHtml, "text/html", "utf-8", null);
        } else if (!StringUtils.isEmpty(updateInfo.notes)) {
            binding.noteWebview.setVisibility(View.GONE);
            binding.noteText.setVisibility(View.VISIBLE);

            binding.noteText.setText(updateInfo.notes);
        } else {
            binding.noteText.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do nothing, so the three buttons are the only way out.
        setCancelable(false);

        // The bundle from getArguments() may be null; updateInfo then stays unset.
        readUpdateInfo(getArguments());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = NoteBinding.inflate(getLayoutInflater());
        // A new downloader is made each time the dialog is built. It is created before
        // bindContent, which may start a download with it.
        downloader = new NotesDownloader();
        bindContent();
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setView(binding.getRoot())
                                        .setNegativeButton(R.string.update_skip, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Does nothing when getContext() is null.
                                                if (getContext() == null) {
                                                    return;
                                                }
                                                AppPreferences prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
                                                // Storing the version is all Skip does. The
                                                // builder's button then closes the dialog.
                                                prefs.setUpdateSkipVersion(updateInfo.version);
                                            }
                                        })
                                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (getContext() == null) {
                                                    return;
                                                }

                                                AppPreferences prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();
                                                UpdateManager updateManager = ((RemoteApp) getContext().getApplicationContext()).getUpdateManager();
                                                boolean rememberChoice = prefs.getPreferences().getBoolean(getString(R.string.pref_key_update_in_app), false);
                                                // The in-app update runs only when
                                                // pref_key_update_in_app is on (default false) and
                                                // REQUEST_INSTALL_PACKAGES is held. Otherwise store
                                                // installs open the store, and others open
                                                // updateInfo.url, or, without one, go to
                                                // startUpdate, which reports the error.
                                                if (rememberChoice &&
                                                        UpdateUtils.hasPermission(getContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                                                    updateManager.startUpdate();
                                                } else {
                                                    if (UpdateUtils.isInstalledFromStore(getContext())) {
                                                        UpdateUtils.openStore(getContext());
                                                    } else if (updateInfo.url == null) {
                                                        updateManager.startUpdate();
                                                    } else {
                                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                                              Uri.parse(updateInfo.url));
                                                        // With NO_HISTORY, the opened activity is not kept
                                                        // in the back stack once the user leaves it.
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                        try {
                                                            getContext().startActivity(i);
                                                        } catch (ActivityNotFoundException ex) {
                                                            LOG.warn("Exception:\n",
                                                                     ex);
                                                            // With no activity able to open the URL, the in-app
                                                            // updater is used instead.
                                                            updateManager.startUpdate();
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .setNeutralButton(R.string.update_later, null)
                                        .create();
    }

    /**
     * Cancels a pending notes download. downloader is null if onCreateDialog never ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Replaces the info and rebinds the visible content. A null argument or a bundle with no
     * UpdateInfo changes nothing on screen. The fragment's own arguments are not touched, so a
     * rebuilt fragment shows the info passed to newInstance.
     */
    public void updateArguments(Bundle args) {
        if (args != null) {
            readUpdateInfo(args);
            if (updateInfo != null) {
                bindContent();
            }
        }
    }
}
