package com.galsario.remote.servicedesk;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the calling-card flow (create or edit, choose a technician, show the result), shared
 * by its pages: mode with the card being edited, chosen technician (id, shown text), the channel
 * to choose from, and the card created or saved.
 */
public class CallCardViewModel extends ViewModel {
    public final MutableLiveData<Pair<Integer, CallingCard>> modeAndCallLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<Integer, String>> selectedTechLiveData = new MutableLiveData<>();
    public final MutableLiveData<ChannelBean> channelLiveData = new MutableLiveData<>();
    public final MutableLiveData<CallingCard> callingCardLiveData = new MutableLiveData<>();
    private CallingCardSessionViewModel sessionInfo;

    public void setSessionViewModel(CallingCardSessionViewModel sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public CallingCardSessionViewModel getSessionInfo() {
        return sessionInfo;
    }
}
