package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;

/**
 * The channel a support-session list shows, shared with its calling-card screens: team, channel,
 * the signed-in technician (selfId), the channel's details and that technician's standing in it
 * (createSessionLiveData), and the licence that decides call management.
 */
public class CallingCardSessionViewModel extends ViewModel {
    public final MutableLiveData<ChannelBean> channelLiveData = new MutableLiveData<>();
    public final MutableLiveData<Technician> createSessionLiveData = new MutableLiveData<>();
    public final MutableLiveData<PolicyController> licenseLiveData = new MutableLiveData<>();
    private final androidx.lifecycle.Observer<ChannelBean> channelObserver = this::onChannel;
    private int teamId;
    private String channelId;
    private int selfId;

    public CallingCardSessionViewModel() {
        channelLiveData.observeForever(channelObserver);
    }

    public void init(int teamId, String channelId, int selfId) {
        this.teamId = teamId;
        this.channelId = channelId;
        this.selfId = selfId;
        licenseLiveData.setValue(PolicyManager.getInstance());
    }

    private void onChannel(ChannelBean channel) {
        if (channel == null) {
            return;
        }
        for (Technician tech : channel.getTechnicians()) {
            if (tech.id == selfId) {
                createSessionLiveData.setValue(tech);
                return;
            }
        }
    }

    public int getTeamId() {
        return teamId;
    }

    /** The channel whose calling cards are listed. */
    public String getQueryFilter() {
        return channelId;
    }

    public String getChannelIdText() {
        return channelId;
    }

    /** The signed-in technician's id, which marks the user's own cards. */
    public int getDisplayConfig() {
        return selfId;
    }

    /** The technician a card is assigned to when there is no call management: the user. */
    public int getDefaultPermission() {
        return selfId;
    }

    @Override
    protected void onCleared() {
        channelLiveData.removeObserver(channelObserver);
    }
}
