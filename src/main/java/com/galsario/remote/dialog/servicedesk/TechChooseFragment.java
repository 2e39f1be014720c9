/*
 * Shows a single-choice list of a channel's active technicians, plus a none entry, for choosing a
 * calling card's technician. It shares a CallCardViewModel with the parent fragment. Whenever
 * channelLiveData emits, it rebuilds the list, and it posts each new pick to selectedTechLiveData
 * as an id and display-text pair. The current value of selectedTechLiveData decides which row
 * starts checked, and the enterprise policy decides how names are formatted.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ChooseListBinding;
import app.ui.binding.RadioItemBinding;

import com.galsario.remote.AppContext;
import com.galsario.remote.R;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.servicedesk.CallCardViewModel;
import com.galsario.remote.servicedesk.CallCardViewModelFactory;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.NameMatcher;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TechChooseFragment extends Fragment {
    public static final String TAG = "TechChooseDialog";
    private Logger logger = LoggerFactory.getLogger("ST-CallCard");
    private ChooseListBinding binding;
    private CallCardViewModel viewModel;
    private RadioItemBinding selectedItem;

    private TechChooseListener listener;
    protected String selfName;
    /**
     * True only when the policy's enterprise flag is Boolean.TRUE. A missing policy or a null flag
     * leaves it false.
     */
    private boolean isEnterprise;

    /**
     * Only a real change of row is posted; tapping the already checked row again does nothing. The
     * posted pair is the row's tag id and its shown text, so the picked name carries
     * formatTechName's formatting.
     */
    private void bindTechOption(RadioItemBinding binding, String name, int id, int selectedId) {
        binding.name.setText(name);
        binding.name.setTag(id);
        if (selectedId == id) {
            binding.check.setChecked(true);
            selectedItem = binding;
        } else {
            binding.check.setChecked(false);
        }

        binding.check.setOnClickListener(v -> {
            if (selectedItem != binding) {
                if (selectedItem != null) {
                    selectedItem.check.setChecked(false);
                }
                binding.check.setChecked(true);
                selectedItem = binding;
                viewModel.selectedTechLiveData.postValue(new Pair<>((int)binding.name.getTag(),binding.name.getText().toString()));
            }
        });

        binding.getRoot().setOnClickListener(v -> {
            binding.check.performClick();
        });

    }

    /**
     * Outside enterprise, this returns the bare email. In enterprise, a named technician gives
     * name(value), where value is the self label for the signed-in user and the email for everyone
     * else. Without a name, the result is (email), even for the user.
     */
    private String formatTechName(Technician technician, boolean isSelf) {
        if(!isEnterprise){
            return technician.email;
        }
        String name = technician.name;
        String value = isSelf ? getString(R.string.self_label) : technician.email;
        if (!StringUtils.isEmpty(name)) {
            return String.format("%s(%s)", name, value);
        } else {
            return String.format("(%s)", technician.email);
        }
    }

    private void populateTechs(ChannelBean channel) {
        // Removes rows left from the previous channel. firstItem and secondItem are fixed rows and
        // are rebound instead.
        binding.layoutDynamicItem.removeAllViews();
        // No selection yet counts as id 0, so the none row starts checked.
        int selectedId = viewModel.selectedTechLiveData.getValue() == null ? 0 : viewModel.selectedTechLiveData.getValue().first;
        bindTechOption(binding.firstItem, getString(R.string.none_label), 0, selectedId);
        if (channel == null || channel.getTechnicians() == null) {
            return;
        }
        for (Technician tech : channel.getTechnicians()) {
            if (!tech.isActive()) {
                continue;
            }
            RadioItemBinding radioBinding;
            boolean isSelf = false;
            if (NameMatcher.matches(tech.email, selfName)) {
                radioBinding = binding.secondItem;
                // In enterprise, the self label already marks the user inside the text, so the you
                // marker appears only outside enterprise.
                if(!isEnterprise) {
                    radioBinding.you.setVisibility(View.VISIBLE);
                }
                isSelf = true;
            } else {
                radioBinding = RadioItemBinding.inflate(LayoutInflater.from(getContext()), binding.layoutDynamicItem, false);
                binding.layoutDynamicItem.addView(radioBinding.getRoot());
            }
            String displayName = formatTechName(tech, isSelf);
            bindTechOption(radioBinding, displayName, tech.id, selectedId);
        }

    }

    public void setListener(TechChooseListener listener) {
        this.listener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ChooseListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The user's email and the enterprise flag are read before the observer is registered, so
        // they are set when the channel arrives.
        selfName = ((AppContext) getContext().getApplicationContext()).getLoginInfo().getEmail();
        PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        if (policyHolder != null && policyHolder.getPolicy() != null) {
            isEnterprise = Boolean.TRUE.equals(policyHolder.getPolicy().enterprise);
        }
        // Obtained from the parent fragment with the same factory as the form, so both see one
        // instance when they share a parent.
        viewModel = new ViewModelProvider(getParentFragment(), new CallCardViewModelFactory()).get(CallCardViewModel.class);
        binding.tvListName.setText(R.string.technician_label);
        binding.tvPageTitle.setText(R.string.choose_technician_title);
        binding.ibBack.setOnClickListener(view1 -> {
            listener.onBack();
        });
        viewModel.channelLiveData.observe(this.getViewLifecycleOwner(), channelBean -> {
            if (channelBean == null) {
                return;
            }
            populateTechs(channelBean);
        });
    }

    public interface TechChooseListener {
        void onBack();
    }
}
