/*
 * Shows a full-screen, bottom-anchored list of server groups where the user picks one group and
 * confirms. The groups come from the activity-scoped server list view model. onViewCreated
 * observes its LiveData, and each emission is copied, sorted, given an all-groups entry at the top
 * and handed to the adapter. The search box narrows the list through the adapter's filter key. OK
 * reports the adapter's selected id to the GroupSelectListener, and any dismissal unregisters the
 * adapter's observers. The adapter is created in onCreateView, which runs before onViewCreated, so
 * it exists when the first emission arrives.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.adapters.RecyclerViewAdapters.GroupSelectAdapter;
import com.galsario.remote.serverlist.ServerGroups.ServerGroup;
import com.galsario.remote.serverlist.ServerGroups.ServerGroupComparator;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.SearchListBinding;



import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSelectDialog extends DialogFragment implements View.OnClickListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-GroupSelectDialog");

    public final static String TAG = "GroupSelectDialog";

    private SearchListBinding binding;
    private GroupSelectAdapter adapter;
    private ServerListViewModel viewModel;
    private GroupSelectListener listener;

    /**
     * Builds the displayed list from each emission. Sorting a fresh copy leaves the view model's
     * list as it was. The all-groups entry is inserted only after sorting, so it always sits at
     * index 0. Three groups therefore give four rows, and the first row is the all-groups entry.
     */
    private final Observer<List<ServerGroup>> groupsObserver = new Observer<List<ServerGroup>>() {
        @Override
        public void onChanged(List<ServerGroup> serverGroups) {
            LOG.trace("liveGroupNamesObs, size:{}", serverGroups.size());
            List<ServerGroup> groupList = new ArrayList<>();
            groupList.addAll(serverGroups);
            Collections.sort(groupList, new ServerGroupComparator());
            groupList.add(0, ServerGroup.create(getString(R.string.allGroups)));
            adapter.setAllItems(groupList);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame, so the inflated layout and the window
        // settings made in onStart decide how the dialog looks.
        setStyle(STYLE_NO_FRAME, R.style.dialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter = new GroupSelectAdapter(getContext());
        binding = SearchListBinding.inflate(inflater, container, false);
        // With the activity as owner, the provider returns the same view model instance that the
        // activity and its other fragments get, so this dialog shares their group data.
        viewModel = new ViewModelProvider(getActivity(), new ServerListViewModelFactory(getActivity()
                .getApplicationContext()))
                .get(ServerListViewModel.class);

        binding.closeBtn.setOnClickListener(this);
        binding.ok.setOnClickListener(this);

        // The title is formatted with the "num" argument only when the caller supplied that key.
        // Otherwise the layout's own title text stays.
        if (getArguments() != null && getArguments().containsKey("num"))
            binding.title.setText(getString(R.string.groupSelectTitle, getArguments().getInt("num", 0)));

        binding.search.setQueryHint(getString(R.string.searchHint));
        binding.search.setIconifiedByDefault(false);

        ((TextView) binding.search.findViewById(androidx.appcompat.R.id.search_src_text))  // for query text
                .setTextColor(getResources().getColor(R.color.queryText));
        ((TextView) binding.search.findViewById(androidx.appcompat.R.id.search_src_text))  // for query hint
                .setHintTextColor(getResources().getColor(R.color.queryHint));

        // Every text change, including clearing the box to an empty string, goes straight to the
        // adapter's filter. Submitting only drops focus. Both callbacks return true, so SearchView
        // does no default handling.
        binding.search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                binding.search.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.setFilterKey(newText);
                return true;
            }
        });

        binding.list.setAdapter(adapter);
        return binding.getRoot();
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window over the whole screen, anchored to the bottom. It selects a display
        // cutout mode by API level: NEVER from API 35 and SHORT_EDGES from API 28. It uses light
        // status bar icons only when the context is not in night mode. The null checks skip all of
        // this when no dialog or window exists.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
            window.setNavigationBarColor(getActivity().getResources().getColor(R.color.navigationBar));
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogAnimation);
            View decorView = dialog.getWindow().getDecorView();
            final boolean useLightBars = !ViewUtils.isNightMode(dialog.getContext());
            WindowCompat.getInsetsController(dialog.getWindow(), decorView).setAppearanceLightStatusBars(useLightBars);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Observing with the view lifecycle owner stops delivery when the view is destroyed. A
        // recreated view then registers afresh without leaving the old observation active.
        viewModel.getServerGroups().observe(getViewLifecycleOwner(), groupsObserver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeBtn) {
            dismiss();

        } else if (id == R.id.ok) {
            // A selected id of -1 means nothing is picked. In that case OK just dismisses, so the
            // listener never receives -1.
            if (adapter.getSelectedId() != -1)
                listener.onGroupSelected(adapter.getSelectedId());
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether it comes from the close button, OK or a cancel. The
        // adapter's observers are released on each of those paths.
        adapter.unregisterObservers();
    }

    public interface GroupSelectListener {
        void onGroupSelected(int pos);
    }
}
