/*
 * Shows a full-screen list of calling cards for the current team and lets the user copy a card's
 * link, add, edit, delete, suspend or enable cards. ServiceDeskViewModel performs the list fetch,
 * the delete and the status update, and three LiveData observers turn each result into the refresh
 * spinner, the activity progress dialog, adapter changes or an errorHandler call. A card's
 * secondary action opens CallingCardActionDialog, whose callback routes to the editor or to a
 * confirm prompt; an editor result refetches the list. Session permissions decide whether the add
 * menu item and the empty-state button appear.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.fulong.json.FulongCallingCardListJson;
import com.galsario.remote.R;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SupportSessionListActivity;
import com.galsario.remote.dialog.WindowUtils;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.CallingCardSessionViewModel;
import com.galsario.remote.servicedesk.ModelConverter;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ChannelViewModelFactory;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.AppContext;

import app.ui.binding.ListScreenBinding;



import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallingCardListDialog extends DialogFragment {
    public static final String TAG = "CallingCardListDialog";

    private Logger log = LoggerFactory.getLogger("ST-CallCard");

    private ServiceDeskViewModel viewModel;
    private CallingCardSessionViewModel sessionViewModel;

    private ListScreenBinding binding;

    private com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter2 adapter;

    /**
     * Taken from the application's policy store in onViewCreated; every fetch, delete and status
     * call passes tokenProvider.get() as its first argument.
     */
    private SessionSupplier tokenProvider;

    /**
     * Held so the session observer can show or hide the add item after the menu is built; null
     * until onCreateMenu runs.
     */
    private MenuItem addMenuItem;

    /**
     * True when the session is privileged or has permission bit 9; drives the add menu item and
     * the empty-state add button.
     */
    private boolean canAddCard = false;
    private boolean isAdmin = false;

    /**
     * Receives every list, delete and update error and is also passed to the card editor; when
     * null, errors only stop the spinners.
     */
    private BaseSupportSessionDialog.ActionCallback errorHandler;
    public void setErrorHandler(BaseSupportSessionDialog.ActionCallback errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Converts the response to beans and shows either the list or the empty state. Example: a
     * response with zero cards, or one the converter turns into null, hides the RecyclerView and
     * shows the empty state; the adapter receives the beans either way.
     */
    private void showCards(FulongCallingCardListJson data) {
        List<CallingCard> beans = ModelConverter.toCallingCards(data);
        if (beans == null || beans.size() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyState.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.emptyState.getRoot().setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.setBeans(beans);
    }

    /**
     * Both progress helpers cast the activity to SupportSessionListActivity and do nothing while
     * detached.
     */
    private void hideProgress() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).dismissProgressDialog();
        }
    }

    private void showLoading() {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showProgressDialog(getString(R.string.loading));
        }
    }

    /**
     * Passed to each CallingCardActionDialog. The toggle routes by the card's current state: a
     * suspended card gets the enable prompt and an active one gets the disable prompt.
     */
    private CallingCardActionDialog.CardActionListener cardActionListener = new CallingCardActionDialog.CardActionListener() {
        @Override
        public void onEdit(CallingCard card) {
            showCardEditor(card);
        }

        @Override
        public void onDelete(CallingCard card) {
            confirmDelete(card);
        }

        @Override
        public void onToggle(CallingCard card) {
            if (!card.isSuspended()) {
                confirmDisable(card);
            } else {
                confirmEnable(card);
            }
        }
    };

    private void showActionDialog(CallingCard bean) {
        // Returns early while an action sheet with this tag is already in the parent fragment
        // manager, so a double tap cannot stack two sheets.
        CallingCardActionDialog dialog = (CallingCardActionDialog) getParentFragmentManager().findFragmentByTag(CallingCardActionDialog.TAG);
        if (dialog != null) {
            return;
        }

        dialog = new CallingCardActionDialog();

        Bundle argu = new Bundle();
        // The card goes into the arguments, which the sheet reads back under the same "card" key;
        // the callback is set directly and is not part of them.
        argu.putSerializable("card", bean);

        dialog.setArguments(argu);

        dialog.setCallback(cardActionListener);
        dialog.show(
                getParentFragmentManager(),
                CallingCardActionDialog.TAG
        );
    }

    private void showCardEditor(CallingCard bean) {
        // Same single-instance guard as the action sheet, keyed by the "CallCardDialog" tag.
        CallCardDialog dialog = (CallCardDialog) getParentFragmentManager().findFragmentByTag("CallCardDialog");
        if (dialog != null) {
            return;
        }

        dialog = new CallCardDialog();

        Bundle argu = new Bundle();
        // Mode 1 opens an empty editor for a new card, which happens when bean is null from the
        // add button or menu. Mode 2 edits the given card, which is also put in the arguments.
        if (bean == null) {
            argu.putInt("mode", 1);
        } else {
            argu.putInt("mode", 2);
            argu.putSerializable("card", bean);
        }

        dialog.setArguments(argu);
        final CallingCardListDialog self = this;
        // After the editor reports a result, the whole list is fetched again with the current
        // token, team id and filter instead of patching the adapter.
        dialog.setResultListener(() -> {
            self.viewModel.fetchCallingCardList(
                    self.tokenProvider.get(),
                    self.sessionViewModel.getTeamId(),
                    self.sessionViewModel.getQueryFilter()
            );
        });
        dialog.setResultCallback(errorHandler);
        dialog.show(
                getParentFragmentManager(),
                "CallCardDialog"
        );
    }

    /**
     * Deletion runs only after confirmation, and no prompt appears when getActivity() is null.
     */
    private void confirmDelete(CallingCard cardBean) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(
                    getString(R.string.delete_calling_card),
                    getString(R.string.delete_card_tip, cardBean.getName()),
                    getString(R.string.hint_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewModel.deleteCallingCard(
                                    tokenProvider.get(),
                                    sessionViewModel.getTeamId(),
                                    cardBean.getId()
                            );
                        }
                    }
            );
        }
    }

    /**
     * Sends status 1 after confirmation, while confirmEnable sends 0 for the same card id. Like
     * confirmDelete, no prompt appears when detached.
     */
    private void confirmDisable(CallingCard cardBean) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(
                    getString(R.string.disable_card_title),
                    getString(R.string.disable_card_message, cardBean.getName()),
                    getString(R.string.turn_off_upper_case),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewModel.updateCallingCardStatus(
                                    tokenProvider.get(),
                                    sessionViewModel.getTeamId(),
                                    cardBean.getId(),
                                    1
                            );
                        }
                    }
            );
        }
    }

    private void confirmEnable(CallingCard cardBean) {
        if (getActivity() != null) {
            ((SupportSessionListActivity) getActivity()).showTipDialog(
                    getString(R.string.enable_card_title),
                    getString(R.string.enable_card_message, cardBean.getName()),
                    getString(R.string.turn_on_lower),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewModel.updateCallingCardStatus(
                                    tokenProvider.get(),
                                    sessionViewModel.getTeamId(),
                                    cardBean.getId(),
                                    0
                            );
                        }
                    }
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen dialog style; onStart then sizes the window to match the parent in
        // both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ListScreenBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Cutout mode is NEVER on API 35 and up and SHORT_EDGES on API 28 to 34; older versions
        // keep the default because the cutout mode field does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        // Together with the layout flags, this lets content be laid out behind the system bars,
        // and the transparent background leaves all drawing to the layout.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(binding.toolbar);
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.calling_card_list_title);
        }

        final CallingCardListDialog self = this;

        // sessionViewModel is keyed to getActivity(), so team id, filter and session come from there.
        // viewModel is keyed to this dialog.
        sessionViewModel = new ViewModelProvider(getActivity(), new ChannelViewModelFactory()).get(CallingCardSessionViewModel.class);
        viewModel = new ViewModelProvider(this, new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        // Dismisses the activity's progress dialog unless both the delete and update LiveData
        // already hold a value; a held value reaches the observers below, which manage progress
        // themselves.
        if (viewModel.callingCardDeleteLiveData.getValue() == null || viewModel.callingCardUpdateLiveData.getValue() == null) {
            hideProgress();
        }

        // List results drive only the pull-to-refresh spinner; the activity progress dialog is
        // used for delete and update.
        viewModel.callingCardListLiveData.observe(getViewLifecycleOwner(), liveResource -> {
            if (liveResource != null) {
                switch (liveResource.status) {
                    case SUCCESS:
                        self.binding.refreshLayout.setRefreshing(false);

                        showCards(liveResource.data);
                        break;
                    case LOADING:
                        self.binding.refreshLayout.setRefreshing(true);

                        break;
                    case ERROR:
                        self.binding.refreshLayout.setRefreshing(false);

                        if (errorHandler != null) {
                            // dest starts at 0 and becomes 2 for either of the two listed codes.
                            // It is passed to errorHandler with the message and this dialog's TAG.
                            // Example: code 0xa1c8 gives dest 2, and any other code gives 0. The
                            // delete and update observers repeat this mapping.
                            int dest = 0;
                            switch (liveResource.code) {
                                case 0xa1c8:
                                case 0xa98c:
                                    dest = 2;
                                    break;
                            }
                            errorHandler.onError(liveResource.message, dest, TAG);
                        }
                        break;
                }
            }
        });
        viewModel.callingCardDeleteLiveData.observe(getViewLifecycleOwner(), liveResource -> {
            if (liveResource != null) {
                switch (liveResource.status) {
                    case SUCCESS:
                        hideProgress();

                        // Removes the entry matching the returned data; if that leaves zero items,
                        // the empty state replaces the list without a refetch.
                        self.adapter.removeById(liveResource.data);
                        if (adapter.getItemCount() == 0) {
                            binding.recyclerView.setVisibility(View.GONE);
                            binding.emptyState.getRoot().setVisibility(View.VISIBLE);
                        }
                        break;
                    case LOADING:
                        showLoading();
                        break;
                    case ERROR:
                        hideProgress();

                        if (errorHandler != null) {
                            int dest = 0;
                            switch (liveResource.code) {
                                case 0xa1c8:
                                case 0xa98c:
                                    dest = 2;
                                    break;
                            }
                            errorHandler.onError(liveResource.message, dest, TAG);
                        }
                        break;
                }
            }
        });
        viewModel.callingCardUpdateLiveData.observe(getViewLifecycleOwner(), liveResource -> {
            if (liveResource != null) {
                switch (liveResource.status) {
                    case LOADING:
                        showLoading();
                        break;
                    case SUCCESS:
                        hideProgress();

                        // Replaces the changed card in the adapter in place, so the list is not
                        // fetched again.
                        self.adapter.updateBean(liveResource.data);
                        break;
                    case ERROR:
                        hideProgress();

                        if (errorHandler != null) {
                            int dest = 0;
                            switch (liveResource.code) {
                                case 0xa1c8:
                                case 0xa98c:
                                    dest = 2;
                                    break;
                            }
                            errorHandler.onError(liveResource.message, dest, TAG);
                        }
                        break;
                }
            }
        });

        // Runs whenever the session changes; null sessions are skipped, so the previous
        // permissions stay in effect.
        sessionViewModel.createSessionLiveData.observe(getViewLifecycleOwner(), session -> {
            if (session == null) return;

            isAdmin = session.isPrivileged();
            // canAdd is the raw permission bit, while canAddCard also includes privileged users;
            // the adapter receives isAdmin and canAdd separately.
            boolean canAdd = session.userPermission.isSet(9);
            if (isAdmin || canAdd) {
                self.canAddCard = true;
                if (self.addMenuItem != null) {
                    self.addMenuItem.setVisible(true);
                }
            } else {
                self.canAddCard = false;
                if (self.addMenuItem != null) {
                    self.addMenuItem.setVisible(false);
                }
            }
            // Guards against the adapter field not yet being assigned, since it is created later
            // in this method.
            if (adapter != null) {
                adapter.setPermissions(isAdmin, canAdd);
            }
            binding.emptyState.addButton.setVisibility(self.canAddCard ? View.VISIBLE : View.GONE);
        });

        adapter = new com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter2(getContext(), sessionViewModel.getDisplayConfig());
        // Starts from the field values, which stay false until the session observer runs.
        adapter.setPermissions(isAdmin, canAddCard);
        adapter.setListener(new com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAdapter2.ServiceDeskListener() {

            @Override
            public void onPrimaryAction(CallingCard item) {
                // Does nothing without getActivity() or an item. Otherwise the item's support link is
                // copied as plain text.
                if (self.getActivity() == null || item == null) return;
                ClipboardManager clipboard = (ClipboardManager) self.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("support link", item.getSupportLink());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(self.getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSecondaryAction(CallingCard item) {
                self.showActionDialog(item);
            }
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new com.galsario.remote.adapters.RecyclerViewAdapters.SpacingItemDecoration((int) (getResources().getDimension(R.dimen.list_item_margin))));
        binding.recyclerView.setAdapter(adapter);

        // Pull-to-refresh repeats the initial fetch with the same three arguments.
        binding.refreshLayout.setOnRefreshListener(() -> {
            self.viewModel.fetchCallingCardList(
                    self.tokenProvider.get(),
                    self.sessionViewModel.getTeamId(),
                    self.sessionViewModel.getQueryFilter()
            );
        });

        // Assigned before the first fetch below, which needs it; the refresh and editor lambdas
        // read it only later.
        tokenProvider = ((AppContext) (this.getContext().getApplicationContext())).getPolicyStore();

        viewModel.fetchCallingCardList(
                tokenProvider.get(),
                sessionViewModel.getTeamId(),
                sessionViewModel.getQueryFilter()
        );

        binding.emptyState.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardEditor(null);
            }
        });
        // Sets the empty-state button from canAddCard at this moment; the session observer updates
        // it when permissions arrive.
        binding.emptyState.addButton.setVisibility(canAddCard ? View.VISIBLE : View.GONE);

        // Registered with the view lifecycle and RESUMED, so the menu appears only while this
        // dialog's view is resumed and is removed when the view is destroyed.
        self.requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_add_card) {
                    self.showCardEditor(null);
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops items that other menus added. addMenuItem is then set from
                // canAddCard, so its visibility is correct whichever of this and the session
                // observer runs first.
                menu.clear();
                menuInflater.inflate(R.menu.calling_card_list, menu);
                addMenuItem = menu.findItem(R.id.menu_add_card);
                addMenuItem.setVisible(canAddCard);
            }
        }, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
}
