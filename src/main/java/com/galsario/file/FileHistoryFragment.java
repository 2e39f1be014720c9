/*
 * Shows the file-transfer history for the server held in the activity-scoped view model and lets
 * the user pause, resume, retry, open or delete transfers. onStart binds the client service, whose
 * connection registers a session listener; when a file-transfer session for the same server starts
 * or resumes, it is stored, and every transfer action goes through that session's own transfer
 * view model. The transferItems observer rebuilds the list from a path-keyed map, keeps earlier
 * selections by path, puts finished transfers last and updates the pause-all and resume-all
 * buttons. A two-state selection controller switches between normal and edit mode, swapping the
 * menu provider, the visible buttons and the adapter's checkbox mode.
 */
package com.galsario.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.adapters.TransferListAdapter;
import com.galsario.file.datalist.FileItem;
import com.galsario.file.datalist.FileListViewModel;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileManagerHelper;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceCallbackStub;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import databinding.FragmentFileHistoryBinding;
import com.galsario.remote.R;

public class FileHistoryFragment extends Fragment implements BackHandledFragment, FileItemListener {
    public static final String TAG = "MainFragmentFileHistory";
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Assigned in onCreateView and used by every view handler set up in onViewCreated.
     */
    private FragmentFileHistoryBinding binding;
    /**
     * Read once from the view model when the view is created; used to match sessions to this
     * server and to get the gateway address when opening files.
     */
    protected ServerBean server;
    /**
     * Holds the currently selected rows, not all rows: updateSelection fills it, isSelected reads
     * it to carry selection across list rebuilds, and the delete button acts on it.
     */
    private final List<FileTransferItem> items = new ArrayList<>();
    /**
     * The one provider currently registered with the activity; each menu switch removes it before
     * adding a new one so two menus are never inflated together.
     */
    private MenuProvider menuProvider;

    private SelectionModeController selectionModeController;
    private TransferListAdapter adapter;
    private FileListViewModel viewModel;
    private AppCompatCheckBox selectAllCheckBox;

    private final ServiceConnectionCallback serviceCallback = new ServiceConnectionCallback();
    private final SessionUpdateListener sessionCallback = new SessionUpdateListener();

    private Menu menu;
    /**
     * Stays null until a matching session starts or resumes, and every transfer action returns
     * early while it is null.
     */
    private Session session;
    private final Handler handler = new Handler();

    private void setSession(@Nullable Session session) {
        log.trace("");
        this.session = session;
    }

    /**
     * Driven by the select-all checkbox; it marks every adapter item and redraws the whole list.
     */
    private void setSelectAll(boolean value) {
        adapter.selectAll(value);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt as new objects on every map update, so selection is recovered by matching
     * paths against the previous selection with a linear scan.
     */
    private boolean isSelected(String path) {
        for (FileTransferItem item : items) {
            if (item.path.equals(path)) {
                return item.isSelected();
            }
        }
        // new file item as unselected
        return false;
    }

    /**
     * Publishing the count fires the selectedCount observer, which refreshes the select-all
     * checkbox; delete is enabled only while at least one row is selected.
     */
    private void updateSelection(List<FileTransferItem> selectedList) {
        items.clear();
        items.addAll(selectedList);
        viewModel.selectedCount.setValue(items.size());

        final boolean isEnable = !items.isEmpty();
        binding.deleteButton.setEnabled(isEnable);
    }


    /**
     * Hides the pause, resume and normal toolbar controls, shows delete, and installs a menu whose
     * select-all item is a checkbox action view.
     */
    private void showEditMenu() {
        log.trace("");
        binding.pauseAllButton.setVisibility(View.GONE);
        binding.normalToolbar.setVisibility(View.GONE);
        binding.resumeAllButton.setVisibility(View.GONE);
        binding.deleteButton.setVisibility(View.VISIBLE);
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menuIn, @NonNull MenuInflater menuInflater) {
                menuIn.clear();
                menuInflater.inflate(R.menu.file_history_edit, menuIn);
                menu = menuIn;
                final MenuItem item = menuIn.findItem(R.id.menu_select_all);
                // The select-all menu item's action view is cast to AppCompatCheckBox; the padding
                // and drawable are applied each time the menu is created.
                selectAllCheckBox = (AppCompatCheckBox) item.getActionView();
                selectAllCheckBox.setPadding(0, 0, 50, 0);
                selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_select_all);
                selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // No edit-mode menu item is consumed here; select-all works through the checkbox
                // listener instead.
                return false;
            }
        };
        // Tied to the view lifecycle at RESUMED, so the menu appears only while the view is
        // resumed and is dropped when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Restores the pause, resume and toolbar controls and installs the menu whose edit item
     * switches to edit mode.
     */
    private void showNormalMenu() {
        log.trace("");
        binding.pauseAllButton.setVisibility(View.VISIBLE);
        binding.normalToolbar.setVisibility(View.VISIBLE);
        binding.resumeAllButton.setVisibility(View.VISIBLE);
        binding.deleteButton.setVisibility(View.GONE);
        if (menuProvider != null) {
            requireActivity().removeMenuProvider(menuProvider);
        }
        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menuIn, @NonNull MenuInflater menuInflater) {
                menuIn.clear();
                menuInflater.inflate(R.menu.file_history, menuIn);
                menu = menuIn;
            }


            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_edit) {
                    selectionModeController.onEditModeChanged(true);
                    return true;
                }

                return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Only logs; the stored session is kept, so actions still go to it after a stop or pause.
     */
    private void onSessionStopped(@Nullable Session session) {
        log.trace("");
    }

    /**
     * Maps counts to three looks: 0 selected gives unchecked and not activated; all of them
     * selected, for example 5 of 5, gives checked; a part, for example 2 of 5, gives unchecked but
     * activated as a partial mark. With 0 of 0 the first branch applies.
     */
    private void updateSelectAllCheckBox(int total, int selectedCount) {
        if (selectAllCheckBox == null) {
            return;
        }
        // Detached while the state is set in code so setChecked does not fire setSelectAll and
        // reselect or clear every row.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        if (selectedCount == 0) {
            selectAllCheckBox.setActivated(false);
            selectAllCheckBox.setChecked(false);
        } else if (selectedCount > 0 && selectedCount == total) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setActivated(false);
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setActivated(true);
        }

        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            log.trace("isChecked:{}", isChecked);

            setSelectAll(isChecked);
        }
    };

    /**
     * Null or empty maps are ignored; otherwise the thumbnails, keyed by integer, are handed to
     * the adapter.
     */
    private final Observer<Map<Integer, byte[]>> mapObserver = new Observer<Map<Integer, byte[]>>() {
        @Override
        public void onChanged(Map<Integer, byte[]> thumbnails) {
            if (thumbnails != null && !thumbnails.isEmpty()) {
                adapter.addThumbnails(thumbnails);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFileHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * When hidden, this fragment's menu is removed; when shown again, the menu for the current
     * editMode is rebuilt, and a null editMode counts as normal mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            requireActivity().removeMenuProvider(menuProvider);
        } else {
            if (Boolean.TRUE.equals(viewModel.editMode.getValue())) {
                showEditMenu();
            } else {
                showNormalMenu();
            }
        }
    }

    @Override
    public void onPause() {
        log.trace("");
        super.onPause();
        // Pending handler callbacks are cleared only when a session has been set.
        if (this.session != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        log.trace("");
        super.onResume();
    }

    @Override
    public boolean onBackKey() {
        return this.selectionModeController.handleBack();
    }

    @Override
    public void onStart() {
        log.trace("");
        super.onStart();
        // Binding triggers onClientServiceConnected later, which registers the session listener;
        // onStop undoes it.
        serviceCallback.bindClientService(requireContext());
        serviceCallback.startSessionManager();
    }

    @Override
    public void onStop() {
        log.trace("");
        super.onStop();
        // An IllegalArgumentException from unbinding is logged instead of crashing the stop.
        try {
            serviceCallback.unbindClientService(getContext());
        } catch (IllegalArgumentException illegalArgumentException) {
            log.warn("Exception:\n", illegalArgumentException);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Scoped to the activity, so this fragment shares the same view model instance with other
        // fragments of that activity.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(FileListViewModel.class);

        LiveData<ServerBean> serverBeanLiveData = viewModel.serverBean;
        // A snapshot taken once; later values posted to serverBean do not update this field.
        this.server = serverBeanLiveData.getValue();

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new TransferListAdapter(getContext(), this);
        viewModel.thumbnails.observe(getViewLifecycleOwner(), mapObserver);


        // Only onChanged is overridden, so the empty layout is toggled on whole-data
        // notifications, not on single-item or range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() <= 0) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.contentLayout.setVisibility(View.GONE);
                    binding.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.contentLayout.setVisibility(View.VISIBLE);
                    binding.emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        // A row's action button toggles its transfer by status: started or init pauses, paused
        // resumes, error retries, success does nothing and any other status is only logged.
        adapter.setTransferListener(new TransferListAdapter.TransferListener() {
            @Override
            public void onItemAction(FileTransferItem item) {
                if (item == null) {
                    return;
                }
                if (session == null) {
                    log.warn("Service haven't bind");
                    return;
                }

                // This is the session's transfer view model, a different class from the fragment's
                // list view model in viewModel.
                final com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel transferModel = session.createTask().getFileListViewModel();
                if (item.isStarted() || item.isInit()) {
                    transferModel.pauseTransfer(item.path);
                } else if (item.isPaused()) {
                    transferModel.resumeTransfer(item.path);
                } else if (item.isError()) {
                    transferModel.retryTransfer(item.path);
                } else if (!item.isSuccess()) {
                    log.warn("do nothing, unhandled status:{}", item.state.status);
                }
            }

            // Called with the adapter's full list; the selected rows are filtered out and replace
            // the selection field.
            @Override
            public void onItemsChanged(List<FileTransferItem> items) {
                List<FileTransferItem> selectedList = new ArrayList<>();
                for (FileTransferItem item : items) {
                    if (item.isSelected()) {
                        selectedList.add(item);
                    }
                }
                updateSelection(selectedList);
            }
        });
        binding.recyclerView.setAdapter(adapter);

        // For each selected row, an unfinished transfer is cancelled before its entry is removed,
        // and finished ones are only removed; edit mode ends afterwards.
        binding.deleteButton.setOnClickListener(v -> {
            if (session == null) {
                return;
            }

            com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel transferModel = session.createTask().getFileListViewModel();
            for (FileTransferItem item : items) {
                if (!item.isSuccess()) {
                    transferModel.cancelTransfer(item.path);
                }

                // remove transfer
                transferModel.removeTransfer(item.path);
            }

            this.selectionModeController.onEditModeChanged(false);
        });

        binding.pauseAllButton.setOnClickListener(v -> {
            log.debug("file transfer pause all");
            if (session != null) {
                com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel transferModel = session.createTask().getFileListViewModel();
                // The loop runs over a copy of the adapter list; this local list shadows the
                // selection field of the same name.
                List<FileTransferItem> items = new ArrayList<>(this.adapter.getItems());
                for (FileTransferItem item : items) {
                    if (item.isStarted() || item.isInit()) {
                        transferModel.pauseTransfer(item.path);
                    }
                }
            }
        });

        binding.resumeAllButton.setOnClickListener(v -> {
            log.debug("file transfer resume all");
            if (session != null) {
                com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel transferModel = session.createTask().getFileListViewModel();
                List<FileTransferItem> items = new ArrayList<>(this.adapter.getItems());
                for (FileTransferItem item : items) {
                    if (item.isPaused()) {
                        transferModel.resumeTransfer(item.path);
                    }
                }
            }
        });

        // The two count observers each take the other count from the view model so the checkbox
        // always sees a matching pair.
        viewModel.totalCount.observe(getViewLifecycleOwner(), total -> {
            int selected = viewModel.getSelectedCount();
            updateSelectAllCheckBox(total, selected);
        });
        viewModel.selectedCount.observe(getViewLifecycleOwner(), selected -> {
            int total = viewModel.getTotalCount();
            updateSelectAllCheckBox(total, selected);
        });
        // Example: a map with A started, B finished and C paused gives the unfinished list [A, C]
        // and the finished list [B], each sorted in its own natural order, then [A, C, B]; both
        // pause-all and resume-all become enabled.
        viewModel.transferItems.observe(getViewLifecycleOwner(), fileTransferItemMap -> {
            if (fileTransferItemMap != null && !fileTransferItemMap.isEmpty()) {
                Collection<TransferItem<FileInfo2>> values = fileTransferItemMap.values();
                // isSuccess item
                List<FileTransferItem> successList = new ArrayList<>();
                List<FileTransferItem> fileTransferItems = new ArrayList<>(values.size());

                Set<Map.Entry<String, TransferItem<FileInfo2>>> entries = fileTransferItemMap.entrySet();
                boolean canPauseAll = false;
                boolean canResumeAll = false;
                for (Map.Entry<String, TransferItem<FileInfo2>> entry : entries) {
                    FileTransferItem item = new FileTransferItem(entry.getKey(), entry.getValue());
                    // Restores the checked state the row had before this rebuild, matched by path.
                    boolean isSelected = isSelected(item.path);
                    item.setSelected(isSelected);
                    if (item.isSuccess()) {
                        successList.add(item);
                    } else {
                        fileTransferItems.add(item);
                    }
                    // check pause all and resume all button
                    boolean canPause = item.isInit() || item.isStarted();
                    canPauseAll |= canPause;
                    canResumeAll |= item.isPaused();
                }
                Collections.sort(successList);
                Collections.sort(fileTransferItems);
                // finished transfers go last
                fileTransferItems.addAll(successList);

                // Example: if the adapter showed 2 rows and the map now gives 3, the list scrolls
                // to the top after layout; it does not scroll when rows only change state or get
                // fewer.
                boolean updated = fileTransferItems.size() > adapter.getItemCount();
                adapter.setItems(fileTransferItems);
                if (updated) {
                    binding.recyclerView.post(() -> binding.recyclerView.scrollToPosition(0));
                }
                // Copied to effectively final locals so the posted lambda can capture them.
                boolean finalCanResumeAll = canResumeAll;
                boolean finalCanPauseAll = canPauseAll;
                binding.resumeAllButton.post(() -> {
                    binding.resumeAllButton.setEnabled(finalCanResumeAll);
                    binding.pauseAllButton.setEnabled(finalCanPauseAll);
                });
            } else {
                // A null or empty map clears the list, but the pause-all and resume-all buttons
                // keep their last enabled state.
                adapter.setItems(null);
            }
            // postValue delivers the new total later on the main thread, where the totalCount
            // observer refreshes the select-all checkbox.
            viewModel.totalCount.postValue(adapter.getItemCount());
        });
        // Created after adapter and viewModel are assigned, because its mode states use both.
        this.selectionModeController = new SelectionModeController();
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, back leaves edit mode and is consumed; otherwise it goes to the activity.
        if (this.selectionModeController.isEditMode()) {
            this.selectionModeController.onEditModeChanged(false);
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // A row click goes to the controller's long-click path; in normal mode that enters edit
        // mode and selects the row at that position.
        this.selectionModeController.onItemLongClick(view, position);
    }

    @Override
    public void onItemAction(View view, FileTransferItem item) {
        // Only finished transfers open, and only when editMode is exactly false, so a null
        // editMode also blocks opening.
        if (item.isSuccess() && Boolean.FALSE.equals(this.viewModel.editMode.getValue())) {
            Uri uri = null;
            // For storageType 0 the file URI is resolved with the server's gateway address; any
            // other type opens its content URI directly, and a null result shows a toast.
            if (item.state.data.storageType == 0) {
                Uri localFileUri = Uri.parse(item.state.data.fileUri);
                String address = server.getGatewayAddr();
                uri = FileManagerHelper.resolveUri(getContext(), localFileUri, address);
            } else {
                uri = Uri.parse(item.state.data.contentUri);
            }
            if (uri != null) {
                FileManagerHelper.openFile(requireContext(), uri);
            } else {
                Toast.makeText(requireContext(), R.string.open_file_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts only sessions that can create a task and belong to the same device as this
     * fragment's server; other sessions are logged and skipped.
     */
    private class SessionUpdateListener extends ClientServiceCallbackStub {
        @Override
        public void onSessionStatusChanged(long sessionId, @NonNull Session.SessionStatus status, @Nullable Session session) {
            log.trace("sessionId:{}, sessionStatus:{}", sessionId, status);
            if (session == null) {
                log.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }
            // A session whose createTask returns non-null is treated as a file-transfer session.
            boolean isFileTransferType = session.createTask() != null;
            boolean isSameUUID = server.isSameDevice(session.serverBean);
            if (isFileTransferType && isSameUUID) {
                // Start or resume stores the session; stop or pause only reaches the logging hook;
                // other statuses are ignored.
                switch (status) {
                    case STATUS_SESSION_RESUME:
                    case STATUS_SESSION_START:
                        setSession(session);
                        break;
                    case STATUS_SESSION_STOP:
                    case STATUS_SESSION_PAUSED:
                        onSessionStopped(session);
                        break;
                }
            } else {
                // unsupport different session or different session type
                log.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransferType, isSameUUID, session.sessionType);
            }
        }
    }

    /**
     * Registers the session listener when the service connects and unregisters it when it
     * disconnects or is unbound.
     */
    private class ServiceConnectionCallback extends ClientServiceConnection {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            log.trace("");
            api.registerSessionListener(sessionCallback);
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
            log.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionCallback);
            }
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
            log.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionCallback);
            }
            // Unbinding also reaches the stop hook with whatever session was last stored, which
            // may be null.
            onSessionStopped(session);
        }
    }

    /**
     * Switches between the two states only when the requested mode differs from the current one,
     * so repeated calls do not rebuild the menu or reset the selection.
     */
    private class SelectionModeController extends SelectionController.SelectionModeBase {

        public SelectionModeController() {
            setMode(new NormalModeState());
        }

        @Override
        protected void onEditModeChanged(boolean edit) {
            log.trace("inEditMode:{}", edit);
            if (edit != isEditMode()) {
                setMode(edit ? new EditModeState() : new NormalModeState());
            }
        }

        public boolean isEditMode() {
            return mode instanceof EditModeState;
        }

        /**
         * Applying it sets editMode false, shows the normal menu, hides the row checkboxes and
         * clears every selection.
         */
        private class NormalModeState extends SelectionState {
            @Override
            public void apply() {
                log.debug("");
                FileHistoryFragment.this.viewModel.editMode.setValue(false);
                FileHistoryFragment.this.showNormalMenu();
                FileHistoryFragment.this.adapter.setSelectMode(false);
                FileHistoryFragment.this.adapter.selectAll(false);
                FileHistoryFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int index) {
                log.trace("");
                // Edit mode is entered first so the adapter is in select mode before the pressed
                // row is marked and redrawn alone.
                onEditModeChanged(true);
                adapter.getItem(index).setSelected(true);
                adapter.notifyItemChanged(index);
            }

            @Override
            public void onLongClick() {
                log.trace("");
                onEditModeChanged(true);
            }

            @Override
            public void onItemClick(View view) {
            }
        }

        /**
         * Applying it sets editMode true, shows the edit menu and shows the row checkboxes without
         * changing the current selection.
         */
        private class EditModeState extends SelectionState {
            @Override
            public void apply() {
                FileHistoryFragment.this.viewModel.editMode.setValue(true);
                FileHistoryFragment.this.showEditMenu();
                FileHistoryFragment.this.adapter.setSelectMode(true);
                FileHistoryFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public boolean handleAction() {
                log.trace("");
                onEditModeChanged(false);
                return true;
            }

            /**
             * The row's tag must be a FileItem; its checkbox is toggled only when the item reports
             * itself not selectable and the row has an item_checkbox view.
             */
            @Override
            public void onItemClick(View view) {
                FileItem item = (FileItem) view.getTag();
                if (!item.isSelectable()) {
                    CompoundButton checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        }
    }
}
