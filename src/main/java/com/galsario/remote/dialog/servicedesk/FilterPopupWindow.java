/*
 * Drop-down filter panel for support sessions with four check groups: status, feature, platform
 * and, on the home screen only, channel. Checkbox changes write into a private working
 * SessionFilter (selectedFilter). The caller's filter (homeFilter) is changed only when
 * show-result is pressed and the two differ, and it is then updated in place. showAt copies
 * homeFilter into the working filter and refreshes every checkbox, so edits abandoned by
 * dismissing are discarded on the next open. Reset clears only the working filter, and onApply
 * tells the listener whether anything changed.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.R;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.SessionFilter;

import app.ui.binding.ChannelDetailBinding;
import app.ui.binding.CheckItemBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterPopupWindow extends PopupWindow {
    /**
     * Group ids select which SessionFilter setter bindCheckChange calls.
     */
    private static final int TYPE_GROUP_STATUS = 0;
    private static final int TYPE_GROUP_FEATURE = 1;
    private static final int TYPE_GROUP_PLATFORM = 2;
    private static final int TYPE_GROUP_CHANNEL = 3;
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * The caller's filter, kept by reference and overwritten through copyFrom when results are
     * applied.
     */
    private final SessionFilter homeFilter;
    private final SessionFilter selectedFilter;
    private final Context context;
    private ChannelDetailBinding binding;
    /**
     * Created only when isHome is true and null otherwise, which lets updateChecks skip the
     * channel rows.
     */
    private List<CheckItemBinding> channelItems;
    private OnFilterApplyListener filterListener;

    public FilterPopupWindow(Context context, SessionFilter filter, boolean isHome, List<ChannelBean> channels, int height) {
        super(context);
        this.context = context;
        this.homeFilter = filter;
        this.selectedFilter = new SessionFilter();

        if (isHome) {
            channelItems = new ArrayList<>();
        }

        binding = ChannelDetailBinding.inflate(LayoutInflater.from(context), null, false);

        // Each setup method labels a set of rows and binds their listeners. setupChannels also
        // hides the channel section when isHome is false.
        setupPlatformItems();
        setupFeatureItems();
        setupOptionRows();
        setupChannels(isHome, channels);

        setContentView(binding.getRoot());

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);

        // Outside touches dismiss the popup, and being focusable lets it receive key events such
        // as back.
        setOutsideTouchable(true);
        setFocusable(true);

        FilterPopupWindow that = this;

        binding.fakeEmpty.setOnClickListener(v -> {
            that.dismiss();
        });

        binding.btReset.setOnClickListener(v -> {
            that.selectedFilter.reset();
            that.updateChecks(that.selectedFilter);
        });

        // Example: homeFilter holds status 0 and the user adds status 1. isSame is false,
        // homeFilter receives both statuses, the popup dismisses, then onApply(true) is called.
        // With no change only onApply(false) follows.
        binding.btShowResult.setOnClickListener(v -> {
            boolean isSame = SessionFilter.isSame(that.homeFilter, that.selectedFilter);
            if (!isSame) {
                that.homeFilter.copyFrom(that.selectedFilter);
            }
            that.dismiss();
            if (that.filterListener != null) {
                that.filterListener.onApply(!isSame);
            }
        });
    }

    private void bindCheckChange(CheckItemBinding itemBinding, int group, int childId) {
        // Tapping the row forwards to the checkbox, so both paths go through the same change
        // listener.
        itemBinding.getRoot().setOnClickListener(v -> itemBinding.checkbox.performClick());
        // setChecked from updateChecks also fires this listener when the state changes. It writes
        // back the value that was just read from the filter, so the working filter stays
        // consistent.
        itemBinding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (group) {
                case TYPE_GROUP_STATUS: {
                    selectedFilter.setStatus(childId, isChecked);
                    break;
                }
                case TYPE_GROUP_FEATURE: {
                    selectedFilter.setFeature(childId, isChecked);
                    break;
                }
                case TYPE_GROUP_PLATFORM: {
                    selectedFilter.setPlatform(childId, isChecked);
                    break;
                }
                // For channels, childId is the channel id from ChannelBean rather than a fixed
                // index.
                case TYPE_GROUP_CHANNEL: {
                    selectedFilter.setChannel(childId, isChecked);
                    break;
                }
            }
        });
    }

    /**
     * Status ids 0 to 4 map to active, in queue, waiting, expired and closed. Features 0 to 3 map
     * to primary tech, SOS call, support form and integration. Platforms 0 to 4 map to no device,
     * iOS, Android, Windows and Mac. Rows hidden by policy are still set here but have no
     * listener.
     */
    private void updateChecks(SessionFilter filter) {
        binding.activeItem.checkbox.setChecked(filter.statuses.contains(0));
        binding.inQueueItem.checkbox.setChecked(filter.statuses.contains(1));
        binding.waitingItem.checkbox.setChecked(filter.statuses.contains(2));
        binding.expiredItem.checkbox.setChecked(filter.statuses.contains(3));
        binding.closedItem.checkbox.setChecked(filter.statuses.contains(4));

        binding.primaryTechItem.checkbox.setChecked(filter.features.contains(0));
        binding.sosCallItem.checkbox.setChecked(filter.features.contains(1));
        binding.supportFormItem.checkbox.setChecked(filter.features.contains(2));
        binding.integrationItem.checkbox.setChecked(filter.features.contains(3));

        binding.androidItem.checkbox.setChecked(filter.platforms.contains(2));
        binding.iosItem.checkbox.setChecked(filter.platforms.contains(1));
        binding.windowsItem.checkbox.setChecked(filter.platforms.contains(3));
        binding.macItem.checkbox.setChecked(filter.platforms.contains(4));

        binding.noDeviceItem.checkbox.setChecked(filter.platforms.contains(0));

        if (channelItems != null) {
            for (int i = 0; i < channelItems.size(); i++) {
                CheckItemBinding itemBinding = channelItems.get(i);
                // The tag holds the channel id boxed as Integer by setupChannels.
                int chnId = (Integer) itemBinding.getRoot().getTag();
                itemBinding.checkbox.setChecked(filter.channels.contains(chnId));
            }
        }
    }

    private void setupChannels(boolean isHome, List<ChannelBean> channels) {
        if (!isHome) {
            binding.channelDivider.setVisibility(View.GONE);
            binding.tvChannelTitle.setVisibility(View.GONE);
            binding.llChannelContainer.setVisibility(View.GONE);
            return;
        }

        // A null list leaves existing channel rows untouched, while a non-null list rebuilds them
        // from scratch.
        if (channels == null) {
            return;
        }

        // Clearing both the list and the container keeps channelItems and the visible rows in step
        // when updateChannels rebuilds them.
        channelItems.clear();
        binding.llChannelContainer.removeAllViews();

        for (int i = 0; i < channels.size(); i++) {
            String channelName = channels.get(i).getName();
            int chnId = channels.get(i).getId();
            CheckItemBinding itemBinding = CheckItemBinding.inflate(LayoutInflater.from(context), binding.llChannelContainer, false);
            binding.llChannelContainer.addView(itemBinding.getRoot());
            itemBinding.tvName.setText(channelName);
            itemBinding.getRoot().setTag(chnId);
            channelItems.add(itemBinding);
            bindCheckChange(itemBinding, TYPE_GROUP_CHANNEL, chnId);
        }
    }

    /**
     * Labels and binds the platform rows. Each id passed here must match the one updateChecks
     * reads for the same row.
     */
    private void setupOptionRows() {
        binding.windowsItem.tvName.setText(R.string.filter_platform_windows);
        binding.macItem.tvName.setText(R.string.filter_platform_mac);
        binding.noDeviceItem.tvName.setText(R.string.filter_platform_no_device);
        binding.iosItem.tvName.setText(R.string.filter_platform_ios);
        binding.androidItem.tvName.setText(R.string.filter_platform_android);

        bindCheckChange(binding.windowsItem, TYPE_GROUP_PLATFORM, 3);
        bindCheckChange(binding.macItem, TYPE_GROUP_PLATFORM, 4);
        bindCheckChange(binding.noDeviceItem, TYPE_GROUP_PLATFORM, 0);
        bindCheckChange(binding.androidItem, TYPE_GROUP_PLATFORM, 2);
        bindCheckChange(binding.iosItem, TYPE_GROUP_PLATFORM, 1);
    }

    /**
     * Labels and binds the status rows with ids 0 to 4.
     */
    private void setupPlatformItems() {
        binding.activeItem.tvName.setText(R.string.filter_status_active);
        binding.inQueueItem.tvName.setText(R.string.filter_status_in_queue);
        binding.waitingItem.tvName.setText(R.string.filter_status_waiting);
        binding.expiredItem.tvName.setText(R.string.filter_status_expired);
        binding.closedItem.tvName.setText(R.string.filter_status_closed);

        bindCheckChange(binding.activeItem, TYPE_GROUP_STATUS, 0);
        bindCheckChange(binding.inQueueItem, TYPE_GROUP_STATUS, 1);
        bindCheckChange(binding.waitingItem, TYPE_GROUP_STATUS, 2);
        bindCheckChange(binding.expiredItem, TYPE_GROUP_STATUS, 3);
        bindCheckChange(binding.closedItem, TYPE_GROUP_STATUS, 4);
    }

    private void setupFeatureItems() {
        // Policy features 45, 50 and 71 gate the SOS call, integration and support form rows
        // respectively. The primary tech row is always shown.
        PolicyController policyController = PolicyManager.getInstance();
        boolean allowSOS = policyController.isFeatureAllowed(45);
        boolean allowIntegration = policyController.isFeatureAllowed(50);
        boolean allowSupportForm = policyController.isFeatureAllowed(71);

        binding.primaryTechItem.tvName.setText(R.string.filter_feature_primary_tech);
        binding.primaryTechItem.tvDesc.setVisibility(View.VISIBLE);
        binding.primaryTechItem.tvDesc.setText(R.string.filter_feature_primary_tech_desc);
        binding.primaryTechItem.tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.ic_primary_tech, 0);

        bindCheckChange(binding.primaryTechItem, TYPE_GROUP_FEATURE, 0);

        // A disallowed row and its divider are hidden and never get a listener, so that feature id
        // can enter selectedFilter only through copyFrom.
        binding.sosCallItem.getRoot().setVisibility(allowSOS ? View.VISIBLE : View.GONE);
        binding.sosCallLine.setVisibility(allowSOS ? View.VISIBLE : View.GONE);
        if (allowSOS) {
            binding.sosCallItem.tvName.setText(R.string.filter_feature_sos_call);
            binding.sosCallItem.tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_sos_call, 0);

            bindCheckChange(binding.sosCallItem, TYPE_GROUP_FEATURE, 1);
        }

        binding.supportFormItem.getRoot().setVisibility(allowSupportForm ? View.VISIBLE : View.GONE);
        binding.supportFormLine.setVisibility(allowSupportForm ? View.VISIBLE : View.GONE);
        if (allowSupportForm) {
            binding.supportFormItem.tvName.setText(R.string.filter_feature_support_form);
            binding.supportFormItem.tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_support_form, 0);

            bindCheckChange(binding.supportFormItem, TYPE_GROUP_FEATURE, 2);
        }


        binding.integrationItem.getRoot().setVisibility(allowIntegration ? View.VISIBLE : View.GONE);
        binding.integrationLine.setVisibility(allowIntegration ? View.VISIBLE : View.GONE);
        if (allowIntegration) {
            binding.integrationItem.tvName.setText(R.string.filter_feature_integration);
            binding.integrationItem.tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_integration, 0);

            bindCheckChange(binding.integrationItem, TYPE_GROUP_FEATURE, 3);
        }

    }

    public void setFilterListener(OnFilterApplyListener listener) {
        filterListener = listener;
    }

    /**
     * The popup is shown before the working filter is refreshed, so the checkboxes are synced each
     * time it opens.
     */
    public void showAt(View anchor) {
        showAsDropDown(anchor);

        selectedFilter.copyFrom(homeFilter);
        updateChecks(selectedFilter);
    }

    /**
     * Rebuilds the channel rows without restoring their checked state. Checked states are applied
     * again on the next showAt.
     */
    public void updateChannels(boolean isHome, List<ChannelBean> channelBeans) {
        setupChannels(isHome, channelBeans);
    }

    public interface OnFilterApplyListener {
        void onApply(boolean filterChanged);
    }
}
