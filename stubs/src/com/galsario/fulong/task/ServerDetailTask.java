// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class ServerDetailTask extends FulongTask {
    private final String uuid;
    private com.galsario.fulong.json.FulongServerDetailJson detail;

    public ServerDetailTask(FulongContext context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        com.google.gson.JsonObject c = cloud.computer(token, uuid);
        if (c == null) return fail(40404, "computer not found");
        detail = new com.galsario.fulong.json.FulongServerDetailJson();
        detail.info = LocalCloud.as(c, com.galsario.fulong.json.FulongServerDetailJson.FulongServerInfo.class);
        // the detail names the computer's os text as its product and its LAN addresses as its private ones
        com.galsario.fulong.json.FulongServerJson s = LocalCloud.as(c, com.galsario.fulong.json.FulongServerJson.class);
        if (detail.info.osProduct == null) detail.info.osProduct = s.getOs();
        if (detail.info.privateIpAddr == null && s.getNetworkInterfaces() != null) {
            java.util.StringJoiner lan = new java.util.StringJoiner(",");
            for (com.galsario.fulong.json.FulongNetworkInterfaceJson n : s.getNetworkInterfaces()) {
                if ("LAN".equals(n.getKind()) && n.getIpAddr() != null) lan.add(n.getIpAddr());
            }
            if (lan.length() > 0) detail.info.privateIpAddr = lan.toString();
        }
        return ok(detail);
    }

    public com.galsario.fulong.json.FulongServerDetailJson getDetail() { return detail; }
}
