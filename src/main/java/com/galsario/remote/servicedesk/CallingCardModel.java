package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The support sessions of a channel listing, with the channels they belong to.
 */
public class CallingCardModel {
    public final List<SupportSession> sessions = new ArrayList<>();
    public final List<ChannelBean> channels = new ArrayList<>();

    @Nullable
    public ChannelBean getChannel(int channelId) {
        for (ChannelBean channel : channels) {
            if (channel.getId() == channelId) {
                return channel;
            }
        }
        return null;
    }

    @Nullable
    public String getChannelName(int channelId) {
        ChannelBean channel = getChannel(channelId);
        return channel == null ? null : channel.getName();
    }

    /** The user's permissions in the channel; none when the channel is unknown. */
    public Capability getCapability(int channelId) {
        ChannelBean channel = getChannel(channelId);
        return channel == null ? new Capability() : channel.getPermission();
    }

    public int getChannelCount() {
        return channels.size();
    }

    /** How many listed channels have this id: 0 once the channel is gone. */
    public int getChannelCount(int channelId) {
        int count = 0;
        for (ChannelBean channel : channels) {
            if (channel.getId() == channelId) {
                count++;
            }
        }
        return count;
    }

    /** Adds the session, replacing one with the same id. */
    public void addSession(SupportSession session) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getId() == session.getId()) {
                sessions.set(i, session);
                return;
            }
        }
        sessions.add(session);
    }
}
