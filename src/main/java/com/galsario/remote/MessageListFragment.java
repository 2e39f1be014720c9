/*
 * Shows the message-center list of ServiceMessages and keeps it in step with a MessageViewModel.
 * onCreateView builds the binding and list, attaching the adapter, an EmptyStateObserver and a
 * clear-all menu; onViewCreated then creates the view model from the app's remote service and
 * observes its messages for the view's lifetime. Each emission replaces the adapter's contents and
 * invalidates the options menu, so the clear-all item's visibility follows the item count. The
 * logger, binding and adapter are package-visible because EmptyStateObserver reads them.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.adapters.RecyclerViewAdapters.MessageAdapter;
import com.galsario.remote.messagecenter.MessageViewModel;
import com.galsario.remote.messagecenter.MessageViewModelFactory;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.message.ServiceMessage;

import app.ui.binding.ListWithEmptyBinding;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageListFragment extends Fragment implements Observer<Resource<List<ServiceMessage>>> {
    public static final String TAG = "MessageListFragment";
    final Logger logger = LoggerFactory.getLogger("ST-MC");

    ListWithEmptyBinding binding;
    private MessageViewModel viewModel;
    MessageAdapter       adapter;

    private void setupList() {
        binding.messageList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MessageAdapter(getActivity());
        binding.messageList.setAdapter(adapter);
        DividerItemDecoration mDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        binding.messageList.addItemDecoration(mDivider);

        // Requires the host activity to be a MessageCenterActivity; the item's id is handed to it
        // to open the detail view.
        adapter.setOnMessageClickListener((pos, item) -> {
            if (getActivity() != null) {
                ((MessageCenterActivity) getActivity()).showMessageDetail(item.getId());
            }
        });

        adapter.registerAdapterDataObserver(new EmptyStateObserver(this));

        // Bound to the view lifecycle at RESUMED, so the menu items exist only while the fragment
        // is resumed and go away with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
                                              @Override
                                              public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                                                  menuInflater.inflate(R.menu.message_list, menu);
                                              }

                                              @Override
                                              public void onPrepareMenu(@NonNull Menu menu) {
                                                  MenuProvider.super.onPrepareMenu(menu);
                                                  // Evaluated again after each onChanged call
                                                  // invalidates the menu, hiding clear-all whenever
                                                  // the list is empty.
                                                  menu.findItem(R.id.clear_all).setVisible(adapter.getItemCount() > 0);
                                              }

                                              @Override
                                              public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                                                  if (menuItem.getItemId() == R.id.clear_all) {
                                                      // The view model is null until onViewCreated
                                                      // succeeds, so the item is consumed without action
                                                      // before then.
                                                      if (viewModel != null) {
                                                          viewModel.clearAll();
                                                          // Reloading after clearing makes the observer emit
                                                          // the emptied list, which updates the adapter and
                                                          // the menu.
                                                          viewModel.refresh();
                                                          Toast.makeText(getContext(), R.string.toast_messages_cleared, Toast.LENGTH_SHORT).show();
                                                      }

                                                      return true;
                                                  }
                                                  return false;
                                              }
                                          }, getViewLifecycleOwner(),
                Lifecycle.State.RESUMED);
    }

    @Override
    public void onChanged(Resource<List<ServiceMessage>> resource) {
        // A detached fragment ignores the update, since the menu invalidation below needs the
        // activity.
        if (getActivity() == null) return;

        if (resource != null && resource.data != null) {
            logger.trace("msg list:{}", resource.data.size());
            adapter.setMessages(resource.data);
        } else {
            logger.trace("msg list null");
            // A null or data-less resource clears the list, which in turn shows the empty view.
            adapter.setMessages(null);
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        // Inflated without a parent; setupList needs the binding, so it must follow.
        binding = ListWithEmptyBinding.inflate(inflater);
        setupList();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
        if (viewModel != null) {
            viewModel.release();
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the application object to be a RemoteApp.
        RemoteApp app = (RemoteApp) getActivity().getApplicationContext();
        if (app == null) return;

        CloudNotifyListener notifyListener;
        // If the service can't be obtained, the app switches to logout-with-auto-login and the
        // activity finishes, leaving the view model null.
        try {
            notifyListener = app.getRemoteService();
        } catch (RuntimeException e) {
            logger.error("host getMsgPersist error:\n", e);

            app.applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        MessageViewModelFactory factory = new MessageViewModelFactory(notifyListener, 1);
        // Scoped to this fragment through ViewModelProvider, so the same instance is returned
        // across configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(MessageViewModel.class);
        // Observed with the view lifecycle as owner, so updates stop when the view is destroyed.
        // onChanged guards against a detached fragment.
        viewModel.messages.observe(getViewLifecycleOwner(), this);
        // Requests the first load; its result reaches onChanged through the observer above.
        viewModel.refresh();
    }
}
