package com.galsario.file;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.adapters.FileListAdapter;
import com.galsario.file.datalist.FileItem;
import com.galsario.file.datalist.FileListViewModel;
import com.galsario.file.dialog.DeleteConfirmDialog;
import com.galsario.file.dialog.FileNameDialog;
import com.galsario.file.dialog.LoadingDialog;
import com.galsario.file.dialog.SortPopup;
import com.galsario.file.preference.ConflictPolicyPreference;
import com.galsario.file.preference.FileSettings;
import com.galsario.file.utils.ConflictNameStrategy;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileNameFilter;
import com.galsario.file.utils.IncrementNameStrategy;
import com.galsario.file.utils.OverwriteNameStrategy;
import com.galsario.file.widget.NoticeBar;
import com.galsario.remote.FileNavigator;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileManagerHelper;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.FileListResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileOpResult;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileViewModel;
import com.galsario.remote.utils.FileUtils2;

import com.galsario.remote.R;
import com.galsario.remote.session.RemoteConfig.SessionConnectViewModelFactory;
import databinding.FreemiumBannerBinding;
import events.ViewTransfersEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own Handler.Callback, so messages sent to uiHandler from transfer workers are
 * handled in handleMessage; SortPopup.Listener and FileItemListener route sort changes and item
 * callbacks back here.
 */
public class RemoteFileFragment extends Fragment
        implements BackHandledFragment, SortPopup.Listener, FileItemListener, Handler.Callback {

    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Static, so worker tasks can reach the application without holding the fragment's Context;
     * set in onCreate. A download task that finds it cleared logs, releases transferLock and
     * stops.
     */
    private static WeakReference<RemoteApp> appRef;
    /**
     * Inflated in onCreateView and used by nearly every UI method, so those methods must only run
     * while the view exists.
     */
    private FreemiumBannerBinding binding;

    /**
     * Bundle keys written in onSaveInstanceState; the download object and checked list are read
     * back in onCreate, the navigator and hidden flag in onCreateView.
     */
    private static final String KEY_DOWNLOAD_OBJECT = "download_object";
    private static final String KEY_CHECKED_LIST = "checked_list";
    private static final String KEY_MANAGER_STATE = "MANGER";
    private static final String KEY_HIDE_FRAGMENT = "KEY_HIDE_FRAG";

    public static final String mainFragmentTag = "MAIN_FRAGMENT_REMOTE_FILE";

    /**
     * Read from the activity-scoped FileListViewModel in onCreateView. Its access level selects
     * the remote path separator and the navigator's file-system type, and SessionListener compares
     * it with each session's server to ignore other devices.
     */
    protected ServerBean serverBean;

    private FileSettings fileSettings;

    /**
     * getSameNameFileRule yields the policy type used for transfers: 0 makes queueDownload and
     * queueUpload check for a name clash and ask the user; 1 picks the increment strategy without
     * asking; any other value falls through to the overwrite strategy without a check.
     */
    private ConflictPolicyPreference conflictPolicy;

    /**
     * Null until SessionListener binds a session. Most remote operations log and return while it
     * is null, while startDownload and startUpload store their arguments in the pending fields
     * instead.
     */
    private SessionInfoProvider sessionTask;
    /**
     * Set from the latest status callback of a matching session; keys the executor that
     * FileExecutorRegistry runs transfers on and that a stopped session shuts down.
     */
    private long sessionId;

    // Adapter and data array
    private final List<FileItem> fileItems = new ArrayList<>();
    /**
     * Tracks a requested path and a working path; refreshFileList only copies the request path
     * into the working path after a listing arrives. Serialized into the saved state so the same
     * directory reopens after recreation.
     */
    private FileNavigator pathNavigator;

    protected ConnectorViewModel connectorViewModel;
    private FileListViewModel fileListViewModel;

    private MenuProvider menuProvider;
    /**
     * Whatever menu the current provider last created, browse or edit; the loading and hidden-file
     * observers toggle items on it and skip the work while it is null.
     */
    private Menu optionsMenu;
    /**
     * The single file picked through the item popup's download action. The tree picker's result
     * consumes and clears it, and it is saved in the instance state because the picker can outlive
     * this fragment instance.
     */
    private FileInfo pendingDownloadFile;

    private FileListAdapter fileAdapter;

    // View
    private SearchView searchView;

    /**
     * Action view of the edit menu's select-all item, so it stays null until the edit menu has
     * been created once; updateSelectAllCheckBox returns early while it is null.
     */
    private AppCompatCheckBox selectAllCheckBox;

    /**
     * Mirror of the adapter's checked items, rebuilt from scratch on every selection change by
     * onCheckedFilesChanged. Delete, rename-from-selection and download all read it.
     */
    private final ArrayList<FileInfo> checkedFiles = new ArrayList<>();

    /**
     * Separate from Fragment.isHidden(): only hideFragment and unhideFragment change it. It is
     * saved and restored so onViewStateRestored can hide the fragment again after recreation.
     */
    private boolean isHidden = false;
    /**
     * True between onStart and onStop; handleMessage drops every message while it is false, since
     * those handlers show dialogs and toasts.
     */
    private boolean isStarted;

    /**
     * Shared strategy instances handed out by chooseConflictStrategy: policy type 1 selects
     * renameStrategy and every other value selects overwriteStrategy.
     */
    private final ConflictNameStrategy overwriteStrategy = new OverwriteNameStrategy();
    private final ConflictNameStrategy renameStrategy = new IncrementNameStrategy();

    /**
     * One dialog is kept and its message updated on each progress message; dismissLoadingDialog
     * clears the reference so the next batch creates a new one.
     */
    private LoadingDialog loadingDialog;

    private SortPopup sortPopup;

    private ActionModeHelper actionMode;

    /**
     * Pairs listRemoteChildren, which waits on a worker thread, with refreshObserver, which
     * notifies on the main thread once a folder's children arrive.
     */
    private final Object listLock = new Object();
    /**
     * Set by the loading dialog's cancel callback or when the session stops, and checked by
     * collectDownloadItems and runDownloads between items; startDownload resets it for each new
     * batch.
     */
    private volatile boolean isCancelled = false;
    /**
     * Byte total of all files gathered by collectDownloadItems, compared with free external
     * storage before any download is queued. Example: a 10-byte file plus a folder holding a
     * 20-byte file gives 30.
     */
    private static long totalBytes;
    /**
     * Gates transfers to one item at a time: the worker holds it while queuing an item and waits,
     * and the code that finishes handing the item over, or a conflict dialog button, calls
     * notifyAll on it.
     */
    private final Object transferLock = new Object();
    /**
     * Reset to false at the start of each batch and set to true by doDownload and uploadFile for
     * every item they handle. When it is true at the end of a batch, MSG_TRANSFER_FINISHED shows
     * the transfer-started notice.
     */
    private volatile boolean hasFailure = false;

    private static final String SAME_TASK_DIALOG_TAG = "same_task_dialog";
    private static final String DELETE_CONFIRM_TAG = "DeleteConfirmFragmentTag";
    private static final String RENAME_CONFIRM_TAG = "RenameConfirmFragmentTag";
    private static final String NEW_FOLDER_TAG = "NewFolderFragmentTag";

    public static final String FILE_OP_RESULT_KEY = "FILE_OP_TAG";

    /**
     * Download target and file list stored by startDownload while no session is bound; bindSession
     * replays and clears them.
     */
    private DocumentFile pendingDirectory;
    private List<FileInfo> pendingFiles;
    /**
     * Remote directory and document URIs stored by startUpload while no session is bound;
     * bindSession replays and clears them.
     */
    private String pendingDestPath;
    private List<Uri> pendingUris;
    /**
     * Set by queueUpload on the main thread right before uploadFile or the conflict dialog reads
     * it, so it always names the folder of the item being uploaded.
     */
    private String uploadFolder;

    /**
     * Written by refreshObserver on the main thread and read by listRemoteChildren on a worker
     * after its wait returns; an error sets it to an empty list rather than null.
     */
    private List<FileInfo> remoteChildren;

    /**
     * Maps Arrays.hashCode of an icon's bytes to those bytes; each FileInfo being downloaded
     * stores the hash so the transfer view model can find its icon.
     */
    private final HashMap<Integer, byte[]> iconCache = new HashMap<>();

    /**
     * Message codes handled in handleMessage. Worker threads send them through uiHandler so the
     * dialogs and toasts they trigger run on the handler's thread.
     */
    private static final int MSG_TRANSFER_FINISHED = 100;
    private static final int MSG_PROGRESS = 101;
    private static final int MSG_HIDE_PROGRESS = 102;
    private static final int MSG_DOWNLOAD_FAILED = 103;
    private static final int MSG_NO_SPACE = 104;

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String[]> pickFilesLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenMultipleDocuments(),
                    new ActivityResultCallback<List<Uri>>() {
                        @Override
                        public void onActivityResult(List<Uri> uris) {
                            // A cancelled picker delivers a null or empty list, so nothing is
                            // uploaded.
                            if (uris == null || uris.isEmpty()) {
                                return;
                            }
                            for (int i = 0; i < uris.size(); i++) {
                                // Takes persistable read permission for each picked document so
                                // its URI stays readable while the upload worker processes it
                                // later.
                                requireActivity().getContentResolver().takePersistableUriPermission(uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // Uploads go into the working path, the directory whose listing is
                            // currently shown.
                            startUpload(uris, pathNavigator.getWorkingPath());
                        }
                    }
            );

    private final ActivityResultLauncher<Uri> pickDirectoryLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                    new ActivityResultCallback<Uri>() {
                        @Override
                        public void onActivityResult(Uri uri) {
                            if (uri == null) {
                                return;
                            }

                            // Persists write permission on the chosen tree so the download worker
                            // can create folders and files in it.
                            requireContext().getContentResolver()
                                    .takePersistableUriPermission(
                                            uri,
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // fromTreeUri can return null, in which case the download is abandoned
                            // and any pending popup file stays set.
                            DocumentFile dir = DocumentFile.fromTreeUri(requireContext(), uri);
                            if (dir == null) {
                                LOG.error("Selected directory is null, cancel download");
                                return;
                            }
                            // Combines the popup's single file, which is consumed here so it is
                            // not downloaded again, with the current multi-selection.
                            List<FileInfo> filesToDownload = new ArrayList<>();
                            if (pendingDownloadFile != null) {
                                filesToDownload.add(pendingDownloadFile);
                                pendingDownloadFile = null;
                            }
                            if (!checkedFiles.isEmpty()) {
                                filesToDownload.addAll(checkedFiles);
                            }
                            if (!filesToDownload.isEmpty()) {
                                // For each file the adapter's icon bytes are looked up by
                                // iconIndex and hashed into file.hash. put returns the earlier
                                // value, so only a hash not seen before marks the cache as grown.
                                // Example: two files with identical icon bytes share one hash; the
                                // second put returns the first array and adds no entry, so the
                                // view model is updated only once.
                                boolean hasNewCache = false;
                                for (FileInfo file : filesToDownload) {
                                    byte[] bytes = fileAdapter.getFileIcon(file.iconIndex);
                                    if (bytes != null && bytes.length > 0) {
                                        file.hash = Arrays.hashCode(bytes);
                                        byte[] pre = iconCache.put(file.hash, bytes);
                                        if (pre == null) {
                                            hasNewCache = true;
                                        }
                                    }
                                }
                                if (hasNewCache) {
                                    fileListViewModel.setIconCache(iconCache);
                                }
                                startDownload(dir, filesToDownload);
                            }
                        }
                    });

    /**
     * Created with the looper of the constructing thread and with this fragment as callback, so
     * messages from workers are handled by handleMessage and posted runnables run there.
     */
    private final Handler uiHandler = new Handler(this);

    private final View.OnClickListener anyFilePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single wildcard MIME type lets the picker offer documents of any type.
            String[] mimeTypes = new String[]{"*/*"};
            pickFilesLauncher.launch(mimeTypes);
        }
    };

    private final String spaceNotEnoughTag = "SPACE_NOT_ENOUGH_DIALOG";

    /**
     * onDelete serves the popup's single file; onClick serves the multi-selection. Both bail out
     * without a bound session.
     */
    private final DeleteConfirmDialog.Listener deleteListener = new DeleteConfirmDialog.Listener() {
        @Override
        public void onDelete(DialogInterface dialog, int which, FileInfo single) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            List<FileInfo> deleteFiles = new ArrayList<>();
            deleteFiles.add(single);
            sessionTask.getFileViewModel().deleteFiles(deleteFiles);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            List<FileInfo> deleteFiles = new ArrayList<>();
            // A new list filled from checkedFiles is handed over rather than the field itself,
            // which onCheckedFilesChanged clears and refills on every selection change.
            deleteFiles.addAll(checkedFiles);
            sessionTask.getFileViewModel().deleteFiles(deleteFiles);
        }
    };

    private final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // DO Nothing
        }
    };

    /**
     * updateSelectAllCheckBox detaches this listener while it sets the box in code, so only the
     * user's taps reach setSelectAll.
     */
    private final CompoundButton.OnCheckedChangeListener selectAllListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LOG.trace("isChecked:{}", isChecked);
                    setSelectAll(isChecked);
                }
            };

    /**
     * onConfirm renames the popup's file and onClick renames the first checked file; both read the
     * dialog's input field and trim the name, and do nothing if that field is missing.
     */
    private final FileNameDialog.Listener renameDialogListener = new FileNameDialog.Listener() {
        @Override
        public void onConfirm(DialogInterface dialog, int which, FileInfo single) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            final EditText editText =
                    ((AlertDialog) dialog).findViewById(R.id.fileNameInput);
            if (editText != null) {
                String newName = editText.getText().toString().trim();
                sessionTask.getFileViewModel().renameFile(single, newName);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            final EditText editText =
                    ((AlertDialog) dialog).findViewById(R.id.fileNameInput);
            // Only the first checked entry is renamed, even when several are selected; an empty
            // selection does nothing.
            if (editText != null && checkedFiles.size() > 0) {
                String newName = editText.getText().toString().trim();
                FileInfo single = checkedFiles.get(0);
                sessionTask.getFileViewModel().renameFile(single, newName);
            }
        }
    };

    private final DialogInterface.OnClickListener noOpCancelListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // DO Nothing
                }
            };

    /**
     * Only onClick creates a folder; onConfirm does nothing for this dialog.
     */
    private final FileNameDialog.Listener newFolderDialogListener = new FileNameDialog.Listener() {
        @Override
        public void onConfirm(DialogInterface dialog, int which, FileInfo single) {
            // DO Nothing
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sessionTask == null) {
                LOG.warn("Session not bind or already stopped");
                return;
            }
            final EditText editText =
                    ((AlertDialog) dialog).findViewById(R.id.fileNameInput);
            String newFolderName =
                    editText.getText().toString().trim();

            // The new folder's remote path is the working path, the separator for this server type
            // and the trimmed name. Example: working path "/srv/data" and name "docs" on a server
            // whose access level is not 1 give "/srv/data/docs".
            final int accessLevel = serverBean.getAccessLevel();
            // Type 1 uses '\' as path separator, every other type uses '/'
            final int separator = accessLevel == 1 ? 92 : 47;
            FileInfo folderInfo = new FileInfo.Builder()
                    .setSaf(false)
                    .setPath(pathNavigator.getWorkingPath() + (char) separator + newFolderName)
                    .setName(newFolderName)
                    .setType(accessLevel)
                    .build();
            sessionTask.getFileViewModel().createFolder(folderInfo);
        }
    };

    private final ServiceBinderListener serviceListener = new ServiceBinderListener();

    private final SessionListener sessionListener = new SessionListener();

    /**
     * Maps policy type 0 to a fresh overwrite strategy and 1 to a fresh increment strategy; any
     * other value throws IllegalArgumentException.
     */
    private final ConflictNameStrategy.Factory conflictStrategyFactory = type -> {
        switch (type) {
            case 0:
                return new OverwriteNameStrategy();

            case 1:
                return new IncrementNameStrategy();

            default:
                throw new IllegalArgumentException("Filename Conflict Strategy:" + type + " not support");
        }
    };

    /**
     * Registers sessionListener when the client service connects and unregisters it on disconnect
     * or unbind; unbinding also detaches this fragment's observers from the current session.
     */
    private class ServiceBinderListener extends ClientServiceConnection {

        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            LOG.trace("");
            api.registerSessionListener(sessionListener);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
            LOG.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
            LOG.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionListener);
            }
            unbindSession(sessionTask);
        }
    }

    /**
     * Holds the current selection state; onEditModeChanged swaps in a new state only when the
     * requested mode differs from the current one, so repeated requests for the same mode leave
     * the state alone.
     */
    private class ActionModeHelper extends SelectionController.SelectionModeBase {

        public ActionModeHelper() {
            setMode(new BrowseModeState());
        }

        public boolean isEditMode() {
            return mode instanceof EditModeState;
        }

        @Override
        protected void onEditModeChanged(boolean inEditMode) {
            LOG.trace("inEditMode:{}", inEditMode);
            if (inEditMode != isEditMode()) {
                setMode(inEditMode ? new EditModeState() : new BrowseModeState());
            }
        }

        private class BrowseModeState extends SelectionState {
            /**
             * Asks the navigator for the parent: PATH_HOME reloads from the root and PATH_PARENT
             * reloads the new request path; any other result returns false so the back press is
             * not consumed here.
             */
            @Override
            public boolean handleAction() {
                final FileNavigator.NavigationResult action = pathNavigator.navigateToParent();
                LOG.trace("action:{}", action);
                switch (action) {
                    case PATH_HOME:
                        reloadDirectory(true);
                        return true;

                    case PATH_PARENT:
                        reloadDirectory(false);
                        return true;

                    default:
                        return false;
                }
            }

            /**
             * Leaves selection mode: clears the edit flag, installs the browse menu, redraws rows
             * without selection controls and unchecks every item.
             */
            @Override
            public void apply() {
                LOG.trace("");
                fileListViewModel.editMode.setValue(false);
                setupBrowseMenu();
                fileAdapter.setSelectionMode(false);
                fileAdapter.notifyDataSetChanged();
                fileAdapter.selectAll(false);
            }

            @Override
            public void enterEditMode() {
                LOG.trace("");
                onEditModeChanged(true);
            }

            /**
             * Only directories react in browse mode; a tap on a file does nothing. A parent entry
             * resets the navigator before navigating, so its path replaces the whole stack.
             */
            @Override
            public void onItemClick(View view) {
                FileItem fileItem = (FileItem) view.getTag();
                FileInfo fi = fileItem.getFileInfo();
                if (fi.isDirectory) {
                    if (fi.isParent) {
                        pathNavigator.reset();
                    }
                    pathNavigator.navigateTo(fi.path);
                    reloadDirectory(false);
                }
            }

            /**
             * A long press switches to edit mode and checks the pressed row, so the selection
             * starts with that item.
             */
            @Override
            public void onItemLongClick(View view, int position) {
                LOG.trace("");
                onEditModeChanged(true);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
            }
        }

        private class EditModeState extends SelectionState {

            /**
             * In edit mode back only leaves edit mode and always counts as handled.
             */
            @Override
            public boolean handleAction() {
                LOG.trace("");
                onEditModeChanged(false);
                return true;
            }

            /**
             * Sets the edit flag, installs the edit menu and redraws rows with selection controls.
             */
            @Override
            public void apply() {
                LOG.trace("");
                fileListViewModel.editMode.setValue(true);
                setupEditMenu();
                fileAdapter.setSelectionMode(true);
                fileAdapter.notifyDataSetChanged();
            }

            /**
             * Toggling the row's checkbox is the only effect here; onItemsChanged then rebuilds
             * checkedFiles from the adapter's checked items.
             */
            @Override
            public void onItemClick(View v) {
                FileItem fileItem = (FileItem) v.getTag();
                FileInfo fi = fileItem.getFileInfo();
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.file_checkbox);
                if (checkBox != null) {
                    boolean isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                }
            }

            @Override
            public void onExit() {
                LOG.trace("");
            }
        }
    }

    /**
     * Rebuilds checkedFiles and the selected count, then sets the bottom bar. Delete needs any
     * selection; download also needs canEdit. When editing is not allowed the download button is
     * neither clickable nor focusable and a tap on its container shows a toast. Example: three
     * items checked with canEdit false leaves delete enabled and download disabled.
     */
    private void onCheckedFilesChanged(List<FileInfo> checkedList) {
        checkedFiles.clear();
        if (checkedList != null) {
            checkedFiles.addAll(checkedList);
        }
        fileListViewModel.selectedCount.postValue(checkedFiles.size());

        final boolean empty = checkedFiles.isEmpty();
        binding.deleteButton.setEnabled(!empty);
        final boolean hasSelection = !empty;
        final boolean canDownload = hasSelection && fileListViewModel.canEdit();
        binding.downloadButton.setEnabled(canDownload);
        binding.downloadButton.setClickable(fileListViewModel.canEdit());
        binding.downloadButton.setFocusable(fileListViewModel.canEdit());
        if (fileListViewModel.canEdit()) {
            binding.downloadContainer.setOnClickListener(null);
        } else {
            binding.downloadContainer.setOnClickListener(v -> showUnavailableToast());
        }
    }

    /**
     * Hides the upload button, shows the edit bar and swaps the browse menu for the edit menu; the
     * provider is tied to the view lifecycle and active only while resumed.
     */
    private void setupEditMenu() {
        LOG.trace("");
        binding.uploadButton.setVisibility(View.GONE);
        binding.editBar.setVisibility(View.VISIBLE);
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
        menuProvider =
                new MenuProvider() {

                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                        // Clears the menu first so only edit items remain; optionsMenu then points
                        // at this menu for the observers.
                        menu.clear();
                        menuInflater.inflate(R.menu.edit_menu, menu);
                        optionsMenu = menu;
                        MenuItem selectAllItem = menu.findItem(R.id.menuSelectAll);
                        // The select-all item's action view is the checkbox; its listener relays
                        // taps to setSelectAll.
                        selectAllCheckBox = (AppCompatCheckBox) selectAllItem.getActionView();
                        selectAllCheckBox.setButtonDrawable(R.drawable.select_all_checkbox);
                        selectAllCheckBox.setPadding(0, 0, 50, 0);
                        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        return false;
                    }
                };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Hides the edit bar and swaps in the browse menu with search, refresh, edit, new folder and
     * sort items.
     */
    private void setupBrowseMenu() {
        LOG.trace("");
        binding.editBar.setVisibility(View.GONE);
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
        menuProvider =
                new MenuProvider() {

                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                        menu.clear();
                        menuInflater.inflate(R.menu.browse_menu, menu);
                        optionsMenu = menu;
                        MenuItem searchItem = menu.findItem(R.id.menuSearch);
                        if (searchItem != null) {
                            searchView = (SearchView) searchItem.getActionView();
                            // A failure to fetch searchable info is only logged; filtering still
                            // works through the query listener set below.
                            try {
                                SearchManager searchManager =
                                        (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
                                searchView.setSearchableInfo(
                                        searchManager.getSearchableInfo(requireActivity().getComponentName()));
                            } catch (Exception e) {
                                LOG.error("mSearchView setSearchableInfo error:\n", e);
                            }
                            searchView.setIconifiedByDefault(true);
                            searchView.setOnQueryTextListener(
                                    new SearchView.OnQueryTextListener() {
                                        @Override
                                        public boolean onQueryTextChange(String s) {
                                            LOG.trace("{}", s);
                                            filterFiles(s);
                                            return true;
                                        }

                                        @Override
                                        public boolean onQueryTextSubmit(String query) {
                                            searchView.clearFocus();
                                            return true;
                                        }
                                    });
                            // Hides refresh, edit, new folder and sort while the search field is
                            // open and shows them again when it collapses.
                            searchItem.setOnActionExpandListener(
                                    new MenuItem.OnActionExpandListener() {
                                        @Override
                                        public boolean onMenuItemActionCollapse(MenuItem item) {
                                            LOG.trace("");
                                            MenuItem refresh = menu.findItem(R.id.menuRefresh);
                                            refresh.setVisible(true);
                                            MenuItem edit = menu.findItem(R.id.menuEdit);
                                            edit.setVisible(true);
                                            MenuItem newFolder = menu.findItem(R.id.menuNewFolder);
                                            newFolder.setVisible(true);
                                            MenuItem changeSort = menu.findItem(R.id.menuSort);
                                            changeSort.setVisible(true);
                                            return true;
                                        }

                                        @Override
                                        public boolean onMenuItemActionExpand(MenuItem item) {
                                            MenuItem refresh = menu.findItem(R.id.menuRefresh);
                                            refresh.setVisible(false);
                                            MenuItem edit = menu.findItem(R.id.menuEdit);
                                            edit.setVisible(false);
                                            MenuItem newFolder = menu.findItem(R.id.menuNewFolder);
                                            newFolder.setVisible(false);
                                            MenuItem changeSort = menu.findItem(R.id.menuSort);
                                            changeSort.setVisible(false);
                                            return true;
                                        }
                                    });
                        }
                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        final int itemId = menuItem.getItemId();
                        // refresh marks the navigator's navigation as a refresh before reloading,
                        // which showListError uses to choose how to recover from a failed load.
                        if (itemId == R.id.menuRefresh) {
                            pathNavigator.refresh();
                            reloadDirectory(false);
                            return true;
                        }
                        if (itemId == R.id.menuEdit) {
                            LOG.trace("list click edit");
                            actionMode.onEditModeChanged(true);
                            return true;
                        }
                        if (itemId == R.id.menuNewFolder) {
                            showNewFolderDialog();
                            return true;
                        }
                        // Places the sort popup under the sort item, aligned to its right edge: x
                        // offset = window width − item width − item x, y offset = item y + item
                        // height. Example: a 1080-wide window with a 120-wide item at x 900 and y
                        // 60, 100 high, gives offsets 60 and 160.
                        if (itemId == R.id.menuSort) {
                            int[] location = new int[2];
                            getActivity().findViewById(R.id.menuSort).getLocationInWindow(location);
                            sortPopup.showAtLocation((View) getActivity().findViewById(R.id.menuSort),
                                    Gravity.TOP | Gravity.END,
                                    getActivity().getWindow().getDecorView().getWidth() - getActivity().findViewById(R.id.menuSort).getWidth() - location[0],
                                    getActivity().findViewById(R.id.menuSort).getHeight() + location[1]);
                            return true;
                        }
                        return false;
                    }
                };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void showUnavailableToast() {
        String msg = getString(R.string.featureUnavailable);
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Leaves edit mode and shows a notice whose action dismisses it and posts ViewTransfersEvent
     * on the default EventBus.
     */
    private void showTransferNotice() {
        actionMode.onEditModeChanged(false);
        NoticeBar notice =
                NoticeBar.make(binding.getRoot(), R.string.transferStarted, -1);
        notice.getActionView()
                .setOnClickListener(
                        view -> {
                            notice.dismiss();
                            EventBus.getDefault().post(new ViewTransfersEvent());
                        });
        notice.show();
    }

    /**
     * Does nothing while a new-folder dialog is already registered under its tag; otherwise opens
     * one prefilled with the default folder name and given the names in the current listing as
     * existing names.
     */
    private void showNewFolderDialog() {
        LOG.trace("");
        final DialogFragment confirmDialog =
                (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(NEW_FOLDER_TAG);
        if (confirmDialog != null) {
            return;
        }
        final FileNameDialog newDialog =
                FileNameDialog.newInstance(
                        new FileNameDialog.Args.Builder()
                                .setTitle(getString(R.string.newFolder))
                                .setMode(FileNameDialog.Mode.CREATE_FILE)
                                .setPositiveText(getString(R.string.ok))
                                .setNegativeText(getString(R.string.cancel))
                                .setFromSelection(false)
                                .setName(getString(R.string.newFolder))
                                .setDirectory(true)
                                .setExistingNames(collectFileNames())
                                .build());
        newDialog.setCancelable(false);
        newDialog.setPositiveListener(newFolderDialogListener);
        showDialogSafely(newDialog, NEW_FOLDER_TAG);

    }

    /**
     * isSelection true is the popup path and carries the single file; the bottom-bar delete passes
     * false with no file, leaving the dialog to act on checkedFiles through onClick.
     */
    private void showDeleteDialog(boolean isSelection, FileInfo fileInfo) {
        LOG.trace("");
        DialogFragment confirmDialog =
                (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DELETE_CONFIRM_TAG);
        if (confirmDialog != null) {
            // Dialog already added
            return;
        }
        confirmDialog =
                DeleteConfirmDialog.newInstance(
                        new DeleteConfirmDialog.Args.Builder()
                                .setTitle(getString(R.string.deleteTitle))
                                .setMessage(getString(R.string.deleteMessage))
                                .setPositiveButton(getString(R.string.ok))
                                .setNegativeButton(getString(R.string.cancel))
                                .setMultiple(isSelection)
                                .setFile(isSelection ? fileInfo : null)
                                .build());
        confirmDialog.setCancelable(false);
        ((DeleteConfirmDialog) confirmDialog).setDeleteListener(deleteListener);
        ((DeleteConfirmDialog) confirmDialog).setCancelListener(noOpClickListener);
        showDialogSafely(confirmDialog, DELETE_CONFIRM_TAG);
    }

    private void showRenameDialog(boolean isSelection, FileInfo fileInfo) {
        LOG.trace("");
        final DialogFragment confirmDialog =
                (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RENAME_CONFIRM_TAG);
        if (confirmDialog != null) {
            return;
        }
        // The false branch reads the first checked file, so it needs at least one checked entry;
        // the popup path passes true with its own file.
        FileInfo renamedFile = isSelection ? fileInfo : checkedFiles.get(0);
        final FileNameDialog newDialog =
                FileNameDialog.newInstance(
                        new FileNameDialog.Args.Builder()
                                .setTitle(getString(R.string.renameTitle))
                                .setMode(FileNameDialog.Mode.RENAME_FILE)
                                .setPositiveText(getString(R.string.ok))
                                .setNegativeText(getString(R.string.cancel))
                                .setFromSelection(isSelection)
                                .setFileInfo(renamedFile)
                                .setName(renamedFile.getName())
                                .setDirectory(renamedFile.isDirectory)
                                .setExistingNames(collectFileNames())
                                .build());
        newDialog.setCancelable(false);
        newDialog.setPositiveListener(renameDialogListener);
        newDialog.setNegativeListener(noOpCancelListener);
        showDialogSafely(newDialog, RENAME_CONFIRM_TAG);
    }

    /**
     * Refuses to add a second dialog under the same tag; exceptions from show, such as showing
     * after the state was saved, are caught and logged.
     */
    private void showDialogSafely(DialogFragment dialog, String tag) {
        LOG.trace("tag:{}", tag);
        final FragmentManager manager = getActivity().getSupportFragmentManager();
        final DialogFragment existing =
                (DialogFragment) manager.findFragmentByTag(tag);
        if (existing != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dialog.show(manager, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Replaces any earlier conflict dialog. Keep-both downloads with policy type 1, whose worker
     * task releases transferLock when it ends; Cancel skips the file and releases transferLock at
     * once, so runDownloads moves on in both cases.
     */
    private void showFileConflictDialog(androidx.documentfile.provider.DocumentFile fileSrc,
                                        FileInfo fileModel) {

        LOG.debug("name:{}", fileModel.name);
        if (getActivity() == null) {
            return;
        }
        final CommonDialog previous =
                (CommonDialog)
                        requireActivity().getSupportFragmentManager()
                                .findFragmentByTag(SAME_TASK_DIALOG_TAG);
        if (previous != null) {
            previous.dismiss();
        }
        final CommonDialog newFragment =
                new CommonDialog.Builder()
                        .setMessage(getString(R.string.fileExists, fileModel.name))
                        .setPositiveButton(
                                getString(R.string.conflictConfirm),
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    doDownload(fileSrc, fileModel, chooseConflictStrategy(1));
                                })
                        .setNegativeButton(
                                getString(R.string.cancel),
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    synchronized (transferLock) {
                                        transferLock.notifyAll();
                                    }
                                })
                        .create();
        newFragment.show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
    }

    /**
     * Upload counterpart of the download conflict dialog: keep-both uploads with policy type 1 and
     * then releases transferLock, and Cancel only releases it.
     */
    private void showFolderConflictDialog(androidx.documentfile.provider.DocumentFile fileSrc) {

        LOG.debug("name:{}", fileSrc.getName());

        final CommonDialog previous =
                (CommonDialog)
                        getActivity().getSupportFragmentManager()
                                .findFragmentByTag(SAME_TASK_DIALOG_TAG);
        if (previous != null) {
            previous.dismiss();
        }
        final CommonDialog newFragment =
                new CommonDialog.Builder()
                        .setMessage(getString(R.string.fileExists, fileSrc.getName()))
                        .setPositiveButton(
                                getString(R.string.conflictConfirm),
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    uploadFile(fileSrc, chooseConflictStrategy(1));
                                    synchronized (transferLock) {
                                        transferLock.notifyAll();
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.cancel),
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    synchronized (transferLock) {
                                        transferLock.notifyAll();
                                    }
                                })
                        .create();
        newFragment.show(getActivity().getSupportFragmentManager(), SAME_TASK_DIALOG_TAG);
    }

    /**
     * Reuses a dialog already registered in the child fragment manager under the same tag;
     * otherwise builds a new one.
     */
    private void showSpaceNotEnoughDialog() {
        CommonDialog dialog =
                (CommonDialog) getChildFragmentManager().findFragmentByTag(spaceNotEnoughTag);
        if (dialog == null) {
            dialog =
                    new CommonDialog.Builder()
                            .setMessage(getString(R.string.spaceNotEnough))
                            .setPositiveButton(getString(R.string.ok), null)
                            .create();
        }
        dialog.show(getChildFragmentManager(), spaceNotEnoughTag);
    }

    /**
     * Replaces the listing with wrapped items and redraws; loading mirrors the flag carried by the
     * result.
     */
    @UiThread
    private void onFileListLoaded(List<FileInfo> newList, boolean loading) {
        fileListViewModel.loading.setValue(loading);
        fileItems.clear();
        if (newList != null) {
            fileItems.addAll(toFileItems(newList));
        }
        refreshFileList();
    }

    /**
     * For error code 2 a toast is shown and recovery depends on the navigation that asked for the
     * listing: refresh, parent or back reloads from the root, while next steps back and reloads
     * the previous path. Any other code only steps the navigator back, without reloading.
     */
    @UiThread
    private void showListError(int errorCode) {
        LOG.error("showFileListError error:{}", errorCode);
        if (errorCode == 2) {
            Toast.makeText(getContext(), R.string.operationError, Toast.LENGTH_LONG)
                    .show();
            if (pathNavigator.getNavigation() == FileNavigator.Navigation.REFRESH || pathNavigator.getNavigation() == FileNavigator.Navigation.PARENT || pathNavigator.getNavigation() == FileNavigator.Navigation.BACK) {
                reloadDirectory(true);
            } else if (pathNavigator.getNavigation() == FileNavigator.Navigation.NEXT) {
                pathNavigator.goBack();
                reloadDirectory(false);
            }
        } else {
            pathNavigator.goBack();
        }
    }

    /**
     * Removal is posted to uiHandler because LiveData observers must be removed on the main
     * thread; the same observer instances added by bindSession are removed here.
     */
    private void unbindSession(@Nullable SessionInfoProvider task) {
        LOG.trace("");
        uiHandler.post(
                () -> {
                    if (task != null) {
                        FileViewModel fileViewModel = task.getFileViewModel();
                        fileViewModel.getFileListLiveData().removeObserver(fileListObserver);
                        fileViewModel.getFileOpLiveData().removeObserver(fileOpObserver);
                        fileViewModel.refreshLiveData.removeObserver(refreshObserver);
                        fileViewModel.getFileIconsLiveData().removeObserver(fileIconsObserver);
                        task.getFileListViewModel().getTransferStateLiveData().removeObserver(sessionUpdateObserver);
                    }
                });
    }

    /**
     * Copies the request path into the working path only after a listing arrives, so the path bar
     * and uploads follow the directory that actually loaded. The path bar is scrolled to its right
     * end so the deepest segment stays visible, and the sort is rebuilt from the current settings.
     */
    private void refreshFileList() {
        pathNavigator.setWorkingPath(pathNavigator.getRequestPath());
        fileListViewModel.totalCount.postValue(fileItems.size());
        binding.pathBar.setBrowseItems(pathNavigator.getPathLabel());
        binding.pathScroll.post(() -> {
            binding.pathScroll.fullScroll(View.FOCUS_RIGHT);
        });
        FileComparator.SortType sortType = fileSettings.getFileSortType();
        FileComparator.SortOrder sortOrder = fileSettings.getFileSortOrder();
        fileAdapter.setSortComparator(new FileComparator(sortType, sortOrder));
        fileAdapter.setItems(fileItems);
    }

    /**
     * The listener is detached while setting the box in code so these updates do not fire
     * setSelectAll. Example: 5 items with 2 checked give unchecked and activated (partial); 5 of 5
     * give checked; 0 gives unchecked and not activated.
     */
    private void updateSelectAllCheckBox(int itemCount, int checkedCount) {
        if (selectAllCheckBox == null) {
            return;
        }
        selectAllCheckBox.setOnCheckedChangeListener(null);
        if (checkedCount == 0) {
            // Not checked
            selectAllCheckBox.setActivated(false);
            selectAllCheckBox.setChecked(false);
        } else if (checkedCount > 0 && checkedCount == itemCount) {
            // Checked
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setActivated(false);
        } else {
            // Partial
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setActivated(true);
        }
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
    }

    /**
     * enabled means not busy and upload allowed; showTransfer hides the button entirely. The
     * observers pass the edit flag as showTransfer, except the editEnabled observer, which passes
     * isRoot. When disabled, a tap shows the loading toast if busy and the unavailable toast
     * otherwise.
     */
    private void updateUploadButton(boolean busy, boolean showTransfer, boolean canUpload) {
        final boolean enabled = !busy && canUpload;
        binding.uploadButton.setVisibility(showTransfer ? View.GONE : View.VISIBLE);
        final int uploadColorId =
                enabled ? R.color.uploadIconEnabled : R.color.uploadIconDisabled;
        binding.uploadButton.setImageTintList(
                ContextCompat.getColorStateList(requireContext(), uploadColorId));
        final int bgColorId = enabled ? R.color.uploadBackgroundEnabled : R.color.uploadBackgroundDisabled;
        binding.uploadButton.setBackgroundTintList(
                ContextCompat.getColorStateList(requireContext(), bgColorId));
        if (enabled) {
            binding.uploadButton.setOnClickListener(anyFilePickListener);
        } else if (busy) {
            binding.uploadButton.setOnClickListener(
                    v -> {
                        String msg = getString(R.string.loadingInProgress);
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                    });
        } else {
            binding.uploadButton.setOnClickListener(v -> showUnavailableToast());
        }
    }

    /**
     * Acts only on sessions that create a task and belong to the same device as serverBean. Start
     * and resume bind the task; pause and stop unbind it, and stop also cancels running loops and
     * shuts down the executor for that session id.
     */
    private class SessionListener extends ClientServiceCallbackStub {
        @Override
        public void onSessionStatusChanged(
                long sessionId, Session.SessionStatus sessionStatus, Session session) {
            LOG.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);
            if (session == null) {
                LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }
            final SessionInfoProvider task = session.createTask();
            boolean isFileTransfer = task != null;
            boolean isSameUuid = serverBean.isSameDevice(session.serverBean);
            if (isFileTransfer && isSameUuid) {
                RemoteFileFragment.this.sessionId = sessionId;
                switch (sessionStatus) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_RESUME:
                        bindSession(task);
                        break;

                    case STATUS_SESSION_PAUSED:
                    case STATUS_SESSION_STOP:
                        if (sessionStatus == Session.SessionStatus.STATUS_SESSION_STOP) {
                            isCancelled = true;
                            FileExecutorRegistry.shutdown(sessionId);
                        }
                        unbindSession(task);
                        break;

                    default:
                        break;
                }
            } else {
                LOG.warn(
                        "onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}",
                        isFileTransfer, isSameUuid, session.sessionType);
            }
        }
    }

    /**
     * START shows the refresh spinner; SUCCESS and ERROR hide it and either load the listing or
     * run the error recovery in showListError.
     */
    private final Observer<TransferItem<FileListResult>> fileListObserver =
            new Observer<TransferItem<FileListResult>>() {
                @Override
                public void onChanged(TransferItem<FileListResult> transfer) {
                    if (transfer == null) {
                        return;
                    }
                    switch (transfer.status) {
                        case START:
                            binding.swipeRefresh.setRefreshing(true);
                            break;
                        case SUCCESS:
                            binding.swipeRefresh.setRefreshing(false);
                            RemoteFileFragment.this.onFileListLoaded(transfer.data.files, transfer.data.loading);
                            break;
                        case ERROR:
                            binding.swipeRefresh.setRefreshing(false);
                            RemoteFileFragment.this.showListError(transfer.data.errorCode);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Only successful icon batches reach the adapter; other statuses are ignored.
     */
    private final Observer<TransferItem<List<FileClient.FileIcon>>> fileIconsObserver =
            new Observer<TransferItem<List<FileClient.FileIcon>>>() {
                @Override
                public void onChanged(TransferItem<List<FileClient.FileIcon>> transfer) {
                    if (transfer == null) {
                        return;
                    }
                    switch (transfer.status) {
                        case SUCCESS:
                            fileAdapter.addFileIcons(transfer.data);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Reloads the requested directory; sessionUpdateObserver schedules it with a delay.
     */
    private final Runnable refreshRunnable =
            new Runnable() {
                @Override
                public void run() {
                    reloadDirectory(false);
                }
            };

    /**
     * Feeds listRemoteChildren: either result stores the children, or an empty list on error, and
     * wakes the waiting worker, so a folder that fails to list simply contributes nothing.
     */
    private final Observer<TransferItem<FileListResult>> refreshObserver =
            new Observer<TransferItem<FileListResult>>() {
                @Override
                public void onChanged(TransferItem<FileListResult> transfer) {
                    if (transfer == null) {
                        return;
                    }
                    switch (transfer.status) {
                        case SUCCESS:
                            remoteChildren = transfer.data.files;
                            synchronized (listLock) {
                                listLock.notifyAll();
                            }
                            break;

                        case ERROR:
                            remoteChildren = new ArrayList<>(0);
                            synchronized (listLock) {
                                listLock.notifyAll();
                            }
                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * Debounces transfer updates for the directory being shown: each update removes any scheduled
     * reload and schedules a new one 4 seconds later, so a burst of updates causes a single reload
     * 4 seconds after the last one. Uses Fragment.isHidden(), not the isHidden field.
     */
    private final Observer<FileInfo2> sessionUpdateObserver =
            fileInfo -> {
                if (fileInfo == null) {
                    return;
                }
                if (!isHidden()) {
                    if (fileInfo.file.getPath().equals(pathNavigator.getRequestPath())) {
                        uiHandler.removeCallbacks(refreshRunnable);
                        uiHandler.postDelayed(refreshRunnable, TimeUnit.SECONDS.toMillis(4));
                    }
                }
            };

    /**
     * A non-empty request path without root loads that path. Otherwise the root list is requested,
     * with a navigator reset only when root is true. An open search is collapsed and its filter
     * cleared because the new listing replaces the filtered view.
     */
    private void reloadDirectory(boolean root) {
        if (!TextUtils.isEmpty(pathNavigator.getRequestPath()) && !root) {
            loadPath(pathNavigator.getRequestPath());
        } else {
            if (root) {
                pathNavigator.reset();
            }
            requestRootList();
        }
        if (searchView != null && !searchView.isIconified()) {
            fileAdapter.setFilterText("");
            searchView.onActionViewCollapsed();
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Runs on a transfer worker. navigateTo is called while holding listLock, so the main-thread
     * observer cannot notify before wait has released the lock. The result is a new list of the
     * delivered children, empty when nothing arrived.
     */
    private List<FileInfo> listRemoteChildren(FileInfo queue) {
        // Wait until the refresh observer delivers the children of this folder
        synchronized (listLock) {
            navigateTo(queue.path);
            try {
                listLock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int n = remoteChildren == null ? 0 : remoteChildren.size();
        final List<FileInfo> files = new ArrayList<>(n);
        if (remoteChildren != null) {
            files.addAll(remoteChildren);
        }
        return files;
    }

    /**
     * Filters a copy, so fileItems keeps the full listing for later queries and name checks.
     */
    private void filterFiles(String query) {
        final List<FileItem> dst = new ArrayList<>(fileItems);
        FileNameFilter.filterByName(query, dst, true);
        fileAdapter.setFilterText(query);
        fileAdapter.setItems(dst);
    }

    /**
     * Clicks are ignored while a listing is loading; a row tap goes to the current selection state
     * and the menu icon opens the item popup.
     */
    private final View.OnClickListener onViewClickedListener =
            view -> {
                if (!binding.swipeRefresh.isRefreshing()) {
                    final int viewId = view.getId();
                    if (viewId == R.id.itemContainer) {
                        actionMode.onItemClick(view);
                        return;
                    }
                    if (viewId == R.id.file_menu) {
                        showFileItemMenu((FileItem) view.getTag(), view);
                    }
                }
            };

    /**
     * The popup gets canEdit so it can reflect whether editing is allowed.
     */
    private void showFileItemMenu(final FileItem fileItem, View anchor) {
        FileActionPopup actionPopup = new FileActionPopup(requireContext());
        actionPopup.setListener(fileActionListener);
        actionPopup.show(anchor, fileItem, fileListViewModel.canEdit());
    }

    /**
     * DOWNLOAD remembers the file and opens the tree picker, whose result starts the transfer.
     * SELECT enters edit mode with the tapped item already checked.
     */
    private final FileActionPopup.ActionListener fileActionListener =
            (action, fileItem) -> {
                switch (action) {
                    case DOWNLOAD:
                        pendingDownloadFile = fileItem.getFileInfo();
                        pickDirectoryLauncher.launch(null);
                        break;

                    case RENAME:
                        final FileInfo fiRename = fileItem.getFileInfo();
                        showRenameDialog(true, fiRename);
                        break;

                    case REMOVE:
                        final FileInfo fiRemove = fileItem.getFileInfo();
                        showDeleteDialog(true, fiRemove);
                        break;

                    case SELECT:
                        actionMode.onEditModeChanged(true);
                        fileItem.setChecked(true);
                        fileAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            };

    /**
     * Posted to the main thread, where the policy is read and a dialog may be shown. Only policy
     * type 0 checks the destination for a name clash; a clash shows the dialog, which then decides
     * and releases transferLock.
     */
    private void queueDownload(androidx.documentfile.provider.DocumentFile dirDest, FileInfo fileSrc) {
        binding.getRoot().post(() -> {
            final int policyType = conflictPolicy.getSameNameFileRule(getContext());

            final String name = fileSrc.name;
            final String path = FileManagerHelper.getPath(dirDest);
            final boolean exists = policyType == 0 ? fileListViewModel.checkFileExists(path, name) : false;
            if (exists) {
                showFileConflictDialog(dirDest, fileSrc);
                return;
            }
            doDownload(dirDest, fileSrc, chooseConflictStrategy(policyType));
        });
    }

    /**
     * Queues the actual download on the session executor. A unique name is chosen so that a name
     * counts as taken when the file or its temp name exists; leftovers under both names are
     * deleted, a temp document sized for the file is created, the target folder is recorded and
     * the transfer is handed to the transfer view model. Each return inside the task, and its
     * normal end, notify transferLock.
     */
    private void doDownload(final androidx.documentfile.provider.DocumentFile dirDest, final FileInfo fileSrc, final ConflictNameStrategy policy) {
        LOG.trace("+");
        hasFailure = true;
        if (sessionTask == null) {
            return;
        }
        FileExecutorRegistry.submit(sessionId, () -> {
            LOG.debug("doDownload running");
            final String filename = policy.generateUniqueName(
                    fileSrc.name, name -> {
                        String tempName = FileManagerHelper.getTempName(name);
                        return dirDest.findFile(name) != null
                                || dirDest.findFile(tempName) != null;
                    }
            );
            androidx.documentfile.provider.DocumentFile existingFile = dirDest.findFile(filename);
            if (existingFile != null) {
                LOG.warn("file:{} already existed, try to delete it before download", filename);
                FileManagerHelper.deleteFile(dirDest, filename);
            }
            String tmpName = FileManagerHelper.getTempName(filename);
            existingFile = dirDest.findFile(tmpName);
            if (existingFile != null) {
                LOG.warn("temp file:{} already existed, try to delete it before download", tmpName);
                FileManagerHelper.deleteFile(dirDest, tmpName);
            }
            RemoteApp app = appRef.get();
            if (app == null) {
                LOG.error("Application is exited, cancel download");
                synchronized (transferLock) {
                    transferLock.notifyAll();
                }
                return;
            }
            DocumentFile localFile =
                    FileManagerHelper.createLocalFile(dirDest, tmpName, app.getApplicationContext(), fileSrc.size);
            if (localFile == null) {
                LOG.error("create local file error, cancel download");
                uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                synchronized (transferLock) {
                    transferLock.notifyAll();
                }
                return;
            }
            LOG.debug("download to :{}", localFile.getUri().toString());
            FileManagerHelper.saveTargetDirectory(localFile.getUri().toString(), dirDest);
            sessionTask.getFileListViewModel().downloadFile(buildFileInfo(localFile, filename), fileSrc);
            synchronized (transferLock) {
                transferLock.notifyAll();
            }
        });
        LOG.trace("-");
    }

    /**
     * A dialog already showing only gets its text updated; cancelling it sets isCancelled, which
     * the collect and run loops check.
     */
    private void showLoadingDialog(@Nullable String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
            return;
        }
        LOG.debug("create loading");
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(msg);
        loadingDialog.setOnCancel(() -> isCancelled = true);
        loadingDialog.show(getChildFragmentManager(), "FileTransferPrepareDialog");
    }

    /**
     * Skipped after the state is saved, since dismissing then would throw; the reference is kept
     * so a later call can dismiss it.
     */
    @UiThread
    private void dismissLoadingDialog() {
        if (!isStateSaved()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Describes the picked document as a local source, then builds the remote target from
     * uploadFolder, the server's separator and a name the strategy derives against the current
     * listing's names. Example: folder "C:\data", access level 1 and name "a.png" give
     * "C:\data\a.png".
     */
    private void uploadFile(final androidx.documentfile.provider.DocumentFile fileSrc, final ConflictNameStrategy policy) {
        if (sessionTask == null) {
            return;
        }
        hasFailure = true;
        FileInfo fileModel = new FileInfo.Builder()
                .setSaf(true)
                .setDirectory(fileSrc.isDirectory())
                .setPath(fileSrc.getUri().toString())
                .setSize(fileSrc.length())
                .setModified(fileSrc.lastModified())
                .setType(2)
                .setName(fileSrc.getName())
                .build();
        final int accessLevel = serverBean.getAccessLevel();
        final int separator = accessLevel == 1 ? 92 : 47;
        final ArrayList<String> names = collectFileNames();
        final String filename = policy.generateName(
                fileSrc.getName(),
                names
        );
        final String remoteFolder = uploadFolder;
        FileInfo fileDest = new FileInfo.Builder()
                .setSaf(false)
                .setPath(remoteFolder + (char) separator + filename)
                .setName(filename)
                .setType(accessLevel)
                .build();
        sessionTask.getFileListViewModel().uploadFile(fileModel, fileDest);
    }

    /**
     * Names of the unfiltered listing, so an active search filter does not hide existing names
     * from conflict checks.
     */
    private ArrayList<String> collectFileNames() {
        final ArrayList<String> names = new ArrayList<>();
        for (FileItem item : fileItems) {
            names.add(item.getFileInfo().getName());
        }
        return names;
    }

    /**
     * The path is the URI of the local temp document while the name is the chosen final name.
     */
    private FileInfo buildFileInfo(final androidx.documentfile.provider.DocumentFile fileSrc, final String filename) {
        return new FileInfo.Builder()
                .setSaf(true)
                .setDirectory(fileSrc.isDirectory())
                .setPath(fileSrc.getUri().toString())
                .setSize(fileSrc.length())
                .setModified(fileSrc.lastModified())
                .setType(2)
                .setName(filename)
                .build();
    }

    /**
     * Unlike requestRootList, loading a path clears the loading flag, so browsing below the root
     * leaves the upload button and menu items usable.
     */
    private void loadPath(@Nullable String path) {
        if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        fileListViewModel.loading.setValue(false);
        sessionTask.getFileViewModel().loadDirectory(path);
    }

    /**
     * Rebuilds the comparator from the settings the popup just changed and redraws the visible
     * rows.
     */
    @Override
    public void onSortChanged() {
        final FileComparator.SortType type = fileSettings.getFileSortType();
        final FileComparator.SortOrder order = fileSettings.getFileSortOrder();
        fileAdapter.setSortComparator(new FileComparator(type, order));
        fileAdapter.refreshVisibleItems();
    }

    /**
     * Back in edit mode only leaves edit mode; otherwise it is left to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (actionMode.isEditMode()) {
            actionMode.onEditModeChanged(false);
            return true;
        }
        return false;
    }

    /**
     * Skips START. For rename, delete and new-folder results it picks a success text or an error
     * text, passes it to the parent fragment manager as a fragment result under
     * FILE_OP_RESULT_KEY, reloads the listing and clears the operation in the view model. Delete
     * also leaves edit mode.
     */
    private final Observer<TransferItem<FileOpResult>> fileOpObserver =
            new Observer<TransferItem<FileOpResult>>() {
                @Override
                public void onChanged(TransferItem<FileOpResult> transfer) {
                    if (transfer == null || transfer.status == TransferItem.Status.START) {
                        return;
                    }
                    final boolean success = transfer.status == TransferItem.Status.SUCCESS;
                    final int opType = transfer.data.opType;
                    String msg;
                    switch (opType) {
                        case FileClient.FileOpCode.RENAME:
                            msg = getString(success
                                    ? R.string.op3Succeeded
                                    : resolveOpErrorText(transfer.data.opType, transfer.data.errorCode, R.string.op3Failed));
                            break;

                        case FileClient.FileOpCode.DELETE:
                            msg = getString(success
                                    ? R.string.op4Succeeded
                                    : resolveOpErrorText(transfer.data.opType, transfer.data.errorCode, R.string.op4Failed));
                            actionMode.onEditModeChanged(false);
                            break;

                        case FileClient.FileOpCode.NEW_FOLDER:
                            msg = getString(success
                                    ? R.string.op5Succeeded
                                    : resolveOpErrorText(transfer.data.opType, transfer.data.errorCode, R.string.op5Failed));
                            break;

                        default:
                            LOG.warn("Unsupported opType:{}", transfer.data.opType);
                            msg = "";
                            break;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        Bundle result = new Bundle();
                        result.putString(FILE_OP_RESULT_KEY, msg);
                        getParentFragmentManager().setFragmentResult(FILE_OP_RESULT_KEY, result);
                    }
                    pathNavigator.refresh();
                    reloadDirectory(false);
                    if (sessionTask != null) {
                        sessionTask.getFileViewModel().clearOperation(null);
                    }
                }
            };

    /**
     * Maps an operation and error code to a message; codes not listed for that operation fall back
     * to its generic failure text, and an unknown operation returns defaultStringId. Example:
     * DELETE with 4 gives errorCode4, while RENAME with 4 gives op3Failed.
     */
    private static int resolveOpErrorText(int opType, int errorCode, int defaultStringId) {
        int stringId;
        switch (opType) {
            case FileClient.FileOpCode.RENAME:
                switch (errorCode) {
                    case 5:
                        stringId = R.string.errorCode5;
                        break;
                    case 6:
                        stringId = R.string.errorCode6;
                        break;
                    default:
                        stringId = R.string.op3Failed;
                        break;
                }
                break;
            case FileClient.FileOpCode.DELETE:
                switch (errorCode) {
                    case 3:
                        stringId = R.string.operationError;
                        break;
                    case 4:
                        stringId = R.string.errorCode4;
                        break;
                    case 6:
                        stringId = R.string.errorCode6;
                        break;
                    default:
                        stringId = R.string.op4Failed;
                        break;
                }
                break;
            case FileClient.FileOpCode.NEW_FOLDER:
                switch (errorCode) {
                    case 4:
                        stringId = R.string.errorCode4;
                        break;
                    case 5:
                        stringId = R.string.errorCode5;
                        break;
                    case 6:
                        stringId = R.string.errorCode6;
                        break;
                    default:
                        stringId = R.string.op5Failed;
                        break;
                }
                break;
            default:
                LOG.warn("Unsupported opType:{}", opType);
                stringId = defaultStringId;
                break;
        }
        return stringId;
    }

    private void setSelectAll(boolean isSelectAll) {
        fileAdapter.selectAll(isSelectAll);
    }

    public RemoteFileFragment() {
    }

    /**
     * The application context is cast both to FileApplication and to RemoteApp, so it must be
     * both. A missing login option throws so the activity can finish. On API 33 and later the
     * typed Bundle getters restore the popup file and the selection.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LOG.trace("");
        super.onCreate(savedInstanceState);
        final FileApplication app = (FileApplication) requireContext().getApplicationContext();
        appRef = new WeakReference<>((RemoteApp) requireContext().getApplicationContext());
        conflictPolicy = app.getFileSettings();
        if (((RemoteApp) requireContext().getApplicationContext()).getLoginInfo().getLoginOption() == null) {
            throw new IllegalStateException("accountItem is null, activity should finish");
        }
        fileSettings = app.getFilePreferences();
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pendingDownloadFile =
                        savedInstanceState.getParcelable(KEY_DOWNLOAD_OBJECT, FileInfo.class);
                ArrayList<FileInfo> checkedFilesList =
                        savedInstanceState.getParcelableArrayList(KEY_CHECKED_LIST, FileInfo.class);
                if (checkedFilesList != null && !checkedFilesList.isEmpty()) {
                    checkedFiles.addAll(checkedFilesList);
                }
            } else {
                pendingDownloadFile =
                        (FileInfo) savedInstanceState.getSerializable(KEY_DOWNLOAD_OBJECT);
                ArrayList<FileInfo> checkedFilesList =
                        savedInstanceState.getParcelableArrayList(KEY_CHECKED_LIST);
                if (checkedFilesList != null && !checkedFilesList.isEmpty()) {
                    checkedFiles.addAll(checkedFilesList);
                }
            }
        }
    }

    /**
     * Dialogs recreated by the framework no longer hold the listeners of this new fragment
     * instance, so they are reattached here by tag.
     */
    private void restoreDialogs(Bundle savedInstanceState) {
        LOG.trace("");
        if (savedInstanceState != null) {
            FragmentManager fm = getParentFragmentManager();
            DeleteConfirmDialog deleteDialog =
                    (DeleteConfirmDialog) fm.findFragmentByTag(DELETE_CONFIRM_TAG);
            if (deleteDialog != null) {
                deleteDialog.setDeleteListener(deleteListener);
                deleteDialog.setCancelListener(noOpClickListener);
            }
            FileNameDialog renameDialog =
                    (FileNameDialog) fm.findFragmentByTag(RENAME_CONFIRM_TAG);
            if (renameDialog != null) {
                renameDialog.setPositiveListener(renameDialogListener);
                renameDialog.setNegativeListener(noOpCancelListener);
            }
            FileNameDialog newFolderDialog = (FileNameDialog) fm.findFragmentByTag(NEW_FOLDER_TAG);
            if (newFolderDialog != null) {
                newFolderDialog.setPositiveListener(newFolderDialogListener);
            }
        }
    }

    /**
     * Setup views
     */
    private void setupViews() {
        // The home button reloads the root only when not busy and when the edit flag is exactly
        // false, so a null flag also blocks it; path-bar taps navigate only outside edit mode.
        sortPopup = new SortPopup(getActivity(), fileSettings);
        sortPopup.setListener(this);
        sortPopup.setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                        getResources(), R.drawable.popup_background, null));

        binding.homeButton.setOnClickListener(
                (v) -> {
                    if (!fileListViewModel.isBusy() && Boolean.FALSE.equals(fileListViewModel.editMode.getValue())) {
                        reloadDirectory(true);
                    }
                });
        binding.pathBar.setCallback(
                (itemId, position) -> {
                    if (Boolean.FALSE.equals(fileListViewModel.editMode.getValue())) {
                        pathNavigator.navigate(itemId, position);
                        reloadDirectory(false);
                        return true;
                    }
                    return false;
                });
        binding.swipeRefresh.setColorSchemeResources(
                R.color.refreshIndicator,
                R.color.refreshIndicator);
        binding.swipeRefresh.setOnRefreshListener(
                () -> {
                    pathNavigator.refresh();
                    reloadDirectory(false);
                });
        // The adapter reports clicks and selection changes; every change collects the checked
        // items into onCheckedFilesChanged.
        fileAdapter = new FileListAdapter(getActivity(), this);
        binding.fileList.setAdapter(fileAdapter);
        binding.fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileAdapter.setClickListener(onViewClickedListener::onClick);
        fileAdapter.setSelectionListener(
                new FileListAdapter.SelectionListener() {

                    @Override
                    public void onItemSelected(FileItem item, boolean isSelected) {
                    }

                    @Override
                    public void onItemsChanged(List<FileItem> items) {
                        List<FileInfo> dst = new ArrayList<>();
                        for (FileItem item : items) {
                            if (item.isChecked()) {
                                dst.add(item.getFileInfo());
                            }
                        }
                        onCheckedFilesChanged(dst);
                    }
                });
        binding.downloadButton.setOnClickListener(v -> {
            pickDirectoryLauncher.launch(null);
        });
        binding.deleteButton.setOnClickListener(v -> {
            showDeleteDialog(false, null);
        });
        // Created last because its browse state works on the adapter, the binding and the view
        // model set up above.
        actionMode = new ActionModeHelper();
    }

    /**
     * Binding the client service starts the path that leads to SessionListener and then
     * bindSession.
     */
    @Override
    public void onStart() {
        LOG.trace("");
        super.onStart();
        isStarted = true;
        serviceListener.bindClientService(getContext());
        serviceListener.startSessionManager();
    }

    /**
     * Request code 100 makes the fragment visible again; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                unhideFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Hiding removes the current menu provider; showing again reloads the directory and installs
     * the menu for the current edit flag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            requireActivity().removeMenuProvider(menuProvider);
        } else {
            reloadDirectory(false);
            if (Boolean.TRUE.equals(fileListViewModel.editMode.getValue())) {
                setupEditMenu();
            } else {
                setupBrowseMenu();
            }
        }
    }

    @Override
    public void onResume() {
        LOG.trace("");
        super.onResume();
    }

    /**
     * Drops every pending message and runnable, including a scheduled refresh, before unbinding;
     * unbinding a service that is not bound throws IllegalArgumentException, which is only logged.
     */
    @Override
    public void onStop() {
        LOG.trace("");
        super.onStop();
        uiHandler.removeCallbacksAndMessages(null);
        isStarted = false;
        try {
            serviceListener.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    @Override
    public void onPause() {
        LOG.trace("");
        super.onPause();
    }

    /**
     * Delegates back handling to the selection controller.
     */
    @Override
    public boolean onBackKey() {
        LOG.trace("");
        return actionMode.handleBack();
    }

    /**
     * hide and show are committed through the activity's fragment manager, and the field records
     * the result for the saved state.
     */
    private void hideFragment() {
        LOG.trace("");
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        isHidden = true;
    }

    private void unhideFragment() {
        LOG.trace("");
        getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
        isHidden = false;
    }

    /**
     * Re-applies a hidden state carried over from the saved instance.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (isHidden) {
            hideFragment();
        }

    }

    /**
     * The navigator is serialized whole; putting the checked list is guarded so a failure there
     * only logs and does not prevent saving.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_MANAGER_STATE, pathNavigator);
        outState.putBoolean(KEY_HIDE_FRAGMENT, isHidden);
        if (pendingDownloadFile != null) {
            outState.putParcelable(KEY_DOWNLOAD_OBJECT, pendingDownloadFile);
        }
        if (!checkedFiles.isEmpty()) {
            try {
                outState.putParcelableArrayList(KEY_CHECKED_LIST, checkedFiles);
            } catch (Exception e) {
                LOG.warn("save checked list error!", e);
            }
        }

    }

    /**
     * The FileListViewModel is scoped to the activity and must already hold a serverBean, since
     * its access level is read right away. A fresh navigator is made only when none was restored.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.trace("");
        binding = FreemiumBannerBinding.inflate(inflater, container, false);
        fileListViewModel =
                new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
        serverBean = fileListViewModel.serverBean.getValue();
        int accessLevel = serverBean.getAccessLevel();
        if (savedInstanceState != null) {
            pathNavigator = (FileNavigator) savedInstanceState.getSerializable(KEY_MANAGER_STATE);
            if (savedInstanceState.containsKey(KEY_HIDE_FRAGMENT)) {
                isHidden = savedInstanceState.getBoolean(KEY_HIDE_FRAGMENT);
            }
            restoreDialogs(savedInstanceState);
        }
        if (pathNavigator == null) {
            pathNavigator = new FileNavigator();
            pathNavigator.setFsType(accessLevel);
        }
        connectorViewModel = new ViewModelProvider(getActivity(), new SessionConnectViewModelFactory(getActivity().getApplicationContext())).get(ConnectorViewModel.class);
        return binding.getRoot();
    }

    /**
     * Wires view-model values to the UI: counts to the select-all box; the edit, loading and
     * editEnabled flags to the upload button; loading and hidden-file flags to menu items. A
     * session that is already bound, as after view recreation, is reloaded at once.
     */
    @Override
    public void onViewCreated(
            @NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        fileListViewModel.totalCount.observe(
                getViewLifecycleOwner(),
                itemCount -> {
                    int checkedCount = fileListViewModel.getSelectedCount();
                    updateSelectAllCheckBox(itemCount, checkedCount);
                });
        fileListViewModel.selectedCount.observe(
                getViewLifecycleOwner(),
                checkedCount -> updateSelectAllCheckBox(fileListViewModel.getTotalCount(), checkedCount));
        fileListViewModel.editMode.observe(
                getViewLifecycleOwner(),
                (editMode) ->
                        updateUploadButton(fileListViewModel.isBusy(), editMode, fileListViewModel.canUpload()));
        fileListViewModel.loading.observe(
                getViewLifecycleOwner(),
                (busy) -> {
                    // While busy, edit, new folder and search are hidden.
                    final boolean selectMode = Boolean.TRUE.equals(fileListViewModel.editMode.getValue());
                    updateUploadButton(busy, selectMode, fileListViewModel.canUpload());
                    if (optionsMenu != null) {
                        MenuItem editItem = optionsMenu.findItem(R.id.menuEdit);
                        if (editItem != null) {
                            editItem.setVisible(!busy);
                        }
                        MenuItem addItem = optionsMenu.findItem(R.id.menuNewFolder);
                        if (addItem != null) {
                            addItem.setVisible(!busy);
                        }
                        MenuItem searchItem = optionsMenu.findItem(R.id.menuSearch);
                        if (searchItem != null) {
                            searchItem.setVisible(!busy);
                        }
                    }
                });
        // The lambda's isHidden is the live value, not the field. Items change only when a menu
        // exists and nothing is loading.
        fileListViewModel.isHiddenLive.observe(
                getViewLifecycleOwner(),
                isHidden -> {
                    final boolean loading = Boolean.TRUE.equals(fileListViewModel.loading.getValue());
                    if (optionsMenu != null && !loading) {
                        MenuItem editItem = optionsMenu.findItem(R.id.menuEdit);
                        if (editItem != null) {
                            editItem.setVisible(!isHidden);
                        }
                        MenuItem refreshItem = optionsMenu.findItem(R.id.menuRefresh);
                        if (refreshItem != null) {
                            refreshItem.setVisible(!isHidden);
                        }
                        MenuItem addItem = optionsMenu.findItem(R.id.menuNewFolder);
                        if (addItem != null) {
                            addItem.setVisible(!isHidden);
                        }
                        MenuItem changeSortItem = optionsMenu.findItem(R.id.menuSort);
                        if (changeSortItem != null) {
                            changeSortItem.setVisible(!isHidden);
                        }
                    }
                });
        fileListViewModel.editEnabled.observe(
                getViewLifecycleOwner(),
                (canEdit) ->
                        updateUploadButton(fileListViewModel.isBusy(), fileListViewModel.isRoot(), canEdit));
        if (sessionTask != null) {
            reloadDirectory(false);
        }
    }

    /**
     * sessionTask is set right away while the observers are attached on uiHandler's thread, where
     * the first reload also happens. The sort popup's filter is shown when the server reports
     * feature bit 19. Stored download and upload requests are then replayed and cleared.
     */
    private void bindSession(@Nullable SessionInfoProvider task) {
        LOG.trace("");
        sessionTask = task;
        uiHandler.post(
                () -> {
                    if (task != null) {
                        FileViewModel fileViewModel = task.getFileViewModel();
                        fileViewModel.getFileListLiveData().observeForever(fileListObserver);
                        fileViewModel.refreshLiveData.observeForever(refreshObserver);
                        fileViewModel.getFileOpLiveData().observeForever(fileOpObserver);
                        fileViewModel.getFileIconsLiveData().observeForever(fileIconsObserver);
                        reloadDirectory(false);
                        com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel transferViewModel = task.getFileListViewModel();
                        transferViewModel.init();
                        transferViewModel.getTransferStateLiveData().observeForever(sessionUpdateObserver);
                        if (sessionTask.getServerInfo().getFeatOp().isSet(19)) {
                            sortPopup.setFilterVisible(true);
                        }
                    }
                });
        if (pendingDirectory != null && pendingFiles != null) {
            startDownload(pendingDirectory, pendingFiles);
            pendingDirectory = null;
            pendingFiles = null;
        }
        if (pendingDestPath != null && pendingUris != null) {
            startUpload(pendingUris, pendingDestPath);
            pendingDestPath = null;
            pendingUris = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets cancellation, shows an indeterminate progress dialog (arg1 −1 leaves the message
     * empty) and stores the request if no session is bound. On the executor it gathers the files,
     * stops on cancel, hides the dialog when nothing was found or when totalBytes exceeds free
     * external storage (then also showing the space dialog), and otherwise downloads.
     */
    private void startDownload(@NonNull androidx.documentfile.provider.DocumentFile dirDest, @NonNull List<FileInfo> models) {
        isCancelled = false;
        showLoadingDialog(null);
        uiHandler.obtainMessage(MSG_PROGRESS, -1, 0).sendToTarget();
        if (sessionTask == null) {
            pendingDirectory = dirDest;
            pendingFiles = models;
            return;
        }
        FileExecutorRegistry.submit(sessionId, () -> {
                    totalBytes = 0;
                    final List<Pair<androidx.documentfile.provider.DocumentFile, FileInfo>> downloadItems = new ArrayList<>();
                    collectDownloadItems(downloadItems, models, dirDest);
                    if (isCancelled) {
                        return;
                    }
                    if (downloadItems.isEmpty()) {
                        uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        return;
                    }
                    long available = FileUtils2.getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                    if (totalBytes > available) {
                        uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        uiHandler.sendEmptyMessage(MSG_NO_SPACE);
                        return;
                    }
                    runDownloads(downloadItems);
                }
        );
    }

    /**
     * Stores the request when no session is bound. Otherwise each document is queued while holding
     * transferLock and the worker waits until queueUpload or the conflict dialog releases it, so
     * uploads are handed over one at a time.
     */
    private void startUpload(@NonNull final List<Uri> uris, @NonNull final String remotePath) {
        if (sessionTask == null) {
            pendingUris = uris;
            pendingDestPath = remotePath;
            return;
        }
        FileExecutorRegistry.submit(sessionId, () -> {
            hasFailure = false;
            for (Uri uri : uris) {
                final androidx.documentfile.provider.DocumentFile fileSrc = DocumentFile.fromSingleUri(requireContext(), uri);
                synchronized (transferLock) {
                    queueUpload(fileSrc, remotePath);
                    try {
                        transferLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (hasFailure) {
                uiHandler.sendEmptyMessage(MSG_TRANSFER_FINISHED);
            }
        });
    }

    /**
     * Hands items over one at a time: each progress message carries the 1-based index and the
     * total (for three items: 1 and 3, then 2 and 3, then 3 and 3). Cancellation takes effect
     * before the next item, so an item already queued is still handled.
     */
    private void runDownloads(@NonNull final List<Pair<androidx.documentfile.provider.DocumentFile, FileInfo>> downloadItems) {
        hasFailure = false;
        final int total = downloadItems.size();
        int i = 1;
        for (Pair<androidx.documentfile.provider.DocumentFile, FileInfo> pair : downloadItems) {
            if (isCancelled) {
                break;
            }
            uiHandler.obtainMessage(MSG_PROGRESS, i, total).sendToTarget();
            // Wait until this item has been handed to the transfer queue
            synchronized (transferLock) {
                queueDownload(pair.first, pair.second);
                try {
                    transferLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                i++;
            }
        }
        uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (hasFailure) {
            uiHandler.sendEmptyMessage(MSG_TRANSFER_FINISHED);
        }
    }

    /**
     * Runs on the main thread, where uploadFolder is set for the code that follows. Policy type 0
     * checks the name against the current listing; a clash shows the dialog, whose buttons release
     * transferLock, and otherwise the upload is queued and the worker released here.
     */
    private void queueUpload(final androidx.documentfile.provider.DocumentFile fileSrc, final String remoteFolder) {
        binding.getRoot().post(
                () -> {
                    uploadFolder = remoteFolder;
                    final int policyType = conflictPolicy.getSameNameFileRule(requireContext());
                    final String filename = fileSrc.getName();
                    final boolean exists =
                            policyType == 0
                                    ? collectFileNames().contains(filename)
                                    : false;
                    if (exists) {
                        showFolderConflictDialog(fileSrc);
                        return;
                    }
                    uploadFile(fileSrc, chooseConflictStrategy(policyType));
                    synchronized (transferLock) {
                        transferLock.notifyAll();
                    }
                });
    }

    /**
     * Walks the selection depth-first: each file is paired with the local folder it goes into and
     * its size added to totalBytes; each folder reuses a local folder of the same name or creates
     * one, and its remote children are fetched with the blocking listRemoteChildren. Example:
     * a.txt and folder B with c.bin give (dest, a.txt) and (dest/B, c.bin).
     */
    private void collectDownloadItems(
            @NonNull List<Pair<androidx.documentfile.provider.DocumentFile, FileInfo>> output,
            @NonNull List<FileInfo> files,
            @NonNull androidx.documentfile.provider.DocumentFile tree) {
        for (int i = 0; i < files.size() && !isCancelled; i++) {
            FileInfo fileModel = files.get(i);
            if (!fileModel.isDirectory) {
                totalBytes += fileModel.size;
                output.add(new Pair<>(tree, fileModel));
            } else {
                // create dir
                String filename = fileModel.name;
                androidx.documentfile.provider.DocumentFile dirNew = tree.findFile(filename);
                if (dirNew == null) {
                    dirNew = tree.createDirectory(filename);
                }
                List<FileInfo> newList = listRemoteChildren(fileModel);
                collectDownloadItems(output, newList, dirNew);
            }
        }
    }

    /**
     * Policy type 1 selects the increment strategy; every other value, including 0, selects
     * overwrite.
     */
    private ConflictNameStrategy chooseConflictStrategy(int policyType) {
        return policyType == 1
                ? renameStrategy
                : overwriteStrategy;
    }

    private void navigateTo(@NonNull String path) {
        LOG.trace("path:{}", path);
        if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        sessionTask.getFileViewModel().navigateTo(path);
    }

    /**
     * Marks the list as loading, which the loading observer uses to disable the upload button and
     * hide menu items until the listing arrives.
     */
    void requestRootList() {
        LOG.trace("");
        if (sessionTask == null) {
            LOG.warn("Session not bind or already stopped");
            return;
        }
        fileListViewModel.loading.setValue(true);
        sessionTask.getFileViewModel().requestRootList(null);
    }

    private ArrayList<FileItem> toFileItems(@Nullable List<FileInfo> sources) {
        final ArrayList<FileItem> newList = new ArrayList<>();
        if (sources != null) {
            for (FileInfo fileModel : sources) {
                final FileItem item = new FileItem(fileModel);
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Item callbacks from the adapter go through the long-press path, entering edit mode with the
     * row checked; they are ignored while busy.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (fileListViewModel.isBusy()) {
            return;
        }
        actionMode.onItemLongClick(view, position);
    }

    @Override
    public void onItemAction(View view, FileTransferItem item) {

    }

    /**
     * Redraws only when the adapter reports that the setting actually changed.
     */
    @Override
    public void onShowHiddenChanged(boolean isShowHiddenFile) {
        if (fileAdapter.setShowHidden(isShowHiddenFile)) {
            fileAdapter.refreshVisibleItems();
        }
    }

    /**
     * Runs on uiHandler's thread and ignores everything while stopped. MSG_PROGRESS formats index
     * and total only when arg1 is positive, otherwise the dialog shows no text. Always returns
     * false.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (!isStarted) {
            return false;
        }
        switch (msg.what) {
            case MSG_TRANSFER_FINISHED:
                showTransferNotice();
                break;

            case MSG_PROGRESS:
                String msgStr = null;
                if (msg.arg1 > 0) {
                    msgStr = getString(R.string.transferProgress, msg.arg1, msg.arg2);
                }
                showLoadingDialog(msgStr);
                break;

            case MSG_HIDE_PROGRESS:
                dismissLoadingDialog();
                break;

            case MSG_DOWNLOAD_FAILED:
                Toast.makeText(requireContext(), getString(R.string.spaceNotEnough), Toast.LENGTH_LONG).show();
                break;

            case MSG_NO_SPACE:
                showSpaceNotEnoughDialog();
                break;

            default:
                break;
        }
        return false;
    }
}
