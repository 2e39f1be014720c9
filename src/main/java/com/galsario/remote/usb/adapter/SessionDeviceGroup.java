package com.galsario.remote.usb.adapter;

import java.util.ArrayList;
import java.util.List;

/** The devices redirected into one session, listed under the session's name. */
public class SessionDeviceGroup {
    public final long sessionId;
    public final String name;
    public final List<AdapterEntry> devices = new ArrayList<>();

    public SessionDeviceGroup(long sessionId, String name) {
        this.sessionId = sessionId;
        this.name = name;
    }

    public void setDevices(List<AdapterEntry> list) {
        devices.clear();
        if (list != null) devices.addAll(list);
    }
}
