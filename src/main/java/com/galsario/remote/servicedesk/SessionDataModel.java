/*
 * View model shared by the tabs of a session detail dialog. Three LiveData fields carry the
 * session, its server info and its comment, while plain fields hold the team id, session id and
 * channel name.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.json.FulongSSServerInfoJson;

/**
 * The support session shown in the detail dialog, shared with its tabs: the session, its
 * computer, its comment, and which team/channel/session it is.
 */
public class SessionDataModel extends ViewModel {
    public final MutableLiveData<SupportSession> sessionLiveData = new MutableLiveData<>();
    public final MutableLiveData<FulongSSServerInfoJson> serverInfoLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> commentLiveData = new MutableLiveData<>();
    /**
     * These are plain fields, so setting them notifies no observer.
     */
    private int teamId;
    private int sessionId;
    private String channelName;

    /**
     * The setters return this for chaining, as in
     * model.setTeamId(t).setSessionId(s).setChannel(name).
     */
    public SessionDataModel setTeamId(int teamId) {
        this.teamId = teamId;
        return this;
    }

    public SessionDataModel setChannel(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public SessionDataModel setSessionId(int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getChannelName() {
        return channelName;
    }
}
