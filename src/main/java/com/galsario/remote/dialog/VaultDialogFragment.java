/*
 * Dialog that lists vault items and lets the user pick one, with a search box that filters the
 * list. Items arrive through newInstance or setVaultItems and are held in a field, not in the
 * arguments, so a recreated fragment starts with none and shows the empty view. Typing passes the
 * keyword to the adapter and replaces its items with VaultSearch's filtered copy of the full list.
 * The adapter's selection callback enables OK, and OK dismisses before handing the selected item
 * to the listener.
 */
package com.galsario.remote.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.R;

import com.galsario.remote.adapters.RecyclerViewAdapters.VaultItemAdapter;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.vault.VaultItem;
import com.galsario.remote.vault.VaultSearch;

import vaultbinding.VaultDialogBinding;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultDialogFragment extends DialogFragment {
    private final Logger logger = LoggerFactory.getLogger("ST-Vault");
    public static final String vaultDialogTag = "GalsarioVaultDialog";

    private List<VaultItem> vaultItems;
    private OnVaultSelectListener vaultSelectListener;
    private VaultDialogBinding binding;
    private VaultItemAdapter adapter;

    public static VaultDialogFragment newInstance(List<VaultItem> vaultItems) {
        VaultDialogFragment vaultDialogFragment = new VaultDialogFragment();
        vaultDialogFragment.setVaultItems(vaultItems);
        return vaultDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with this theme removes the default dialog frame so the inflated layout
        // provides all of the chrome.
        setStyle(STYLE_NO_FRAME, R.style.VaultDialogTheme);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VaultDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }


    public void setVaultItems(List<VaultItem> vaultItems) {
        this.vaultItems = vaultItems;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The watcher uses adapter, which is assigned later in this method; text changes arrive
        // only after onViewCreated returns, so it is set by then.
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The keyword is always passed on, even when there are no items to filter.
                adapter.setKeyword(editable.toString());
                if (vaultItems == null || vaultItems.isEmpty()) {
                    return;
                }
                // Filters the full original list each time rather than the current view, so
                // deleting characters widens the results again.
                adapter.setItems(VaultSearch.filterItems(vaultItems, editable.toString()));
            }
        });
        binding.closeButton.setOnClickListener((view1) -> dismiss());
        binding.helpLink.setOnClickListener(view1 -> {
            try {
                // The help URL comes from the current feature set; any failure here, such as a
                // missing link or no app to open it, is caught and logged.
                String url = FeatureManager.getInstance().getFeatureSet().getPortal().getLinks().url;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                logger.error("open url error!", e);
            }
        });
        // Stays disabled until the adapter reports a selection through its listener.
        binding.okButton.setEnabled(false);
        binding.okButton.setOnClickListener(view1 -> {
            // Dismisses first; the adapter field still holds the selection, so getSelectedItem can
            // be read after dismissal.
            dismiss();
            if (vaultSelectListener != null) {
                vaultSelectListener.onVaultSelected(adapter.getSelectedItem());
            }
        });
        adapter = new VaultItemAdapter(getContext());
        adapter.setListener(position -> {
            // Position -1 means nothing is selected, for example after the filter removes the
            // chosen item.
            binding.okButton.setEnabled(position != -1);
        });
        binding.vaultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.vaultList.setAdapter(adapter);
        // With no items, the empty view replaces the list; later searches then only update the
        // keyword.
        if (vaultItems == null || vaultItems.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.vaultList.setVisibility(View.GONE);
            return;
        }
        adapter.setItems(vaultItems);
    }


    public void setOnVaultSelectListener(OnVaultSelectListener onVaultSelectListener) {
        this.vaultSelectListener = onVaultSelectListener;
    }

    /**
     * Receives whatever the adapter reports as selected when OK is pressed.
     */
    public interface OnVaultSelectListener {
        void onVaultSelected(VaultItem selectedItem);
    }
}
