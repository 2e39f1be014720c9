// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** Edits the account's computer groups: create, rename, delete, and move computers into a group. */
public class GroupTask extends FulongTask {
    public enum Action {CREATE, RENAME, DELETE, MOVE}

    private final Action action;
    private final Integer groupId;
    private final String name;
    private final List<String> uuids;
    private Integer result;

    private GroupTask(FulongContext context, Action action, Integer groupId, String name, List<String> uuids) {
        super(context);
        this.action = action;
        this.groupId = groupId;
        this.name = name;
        this.uuids = uuids;
    }

    public static GroupTask create(FulongContext context, String name) {
        return new GroupTask(context, Action.CREATE, null, name, null);
    }

    public static GroupTask rename(FulongContext context, int groupId, String name) {
        return new GroupTask(context, Action.RENAME, groupId, name, null);
    }

    public static GroupTask delete(FulongContext context, int groupId) {
        return new GroupTask(context, Action.DELETE, groupId, null, null);
    }

    public static GroupTask move(FulongContext context, int groupId, List<String> uuids) {
        return new GroupTask(context, Action.MOVE, groupId, null, uuids);
    }

    @Override
    protected int request(LocalCloud cloud) {
        final String token = token(cloud);
        final Map<Integer, String> groups = cloud.groups(token);
        if (groups == null) return STATUS_FAILED;
        final boolean toDefault = action == Action.MOVE && groupId != null && groupId == 0; // 0: the default group
        if (action != Action.CREATE && !toDefault && !groups.containsKey(groupId)) return fail(40404, "group not found");
        if ((action == Action.CREATE || action == Action.RENAME) && (name == null || name.trim().isEmpty())) {
            return fail(40001, "group name is empty");
        }
        if ((action == Action.CREATE || action == Action.RENAME) && groups.containsValue(name)) {
            return fail(40901, "group name already exists");
        }
        switch (action) {
            case CREATE:
                result = cloud.nextGroupId();
                groups.put(result, name);
                break;
            case RENAME:
                groups.put(groupId, name);
                result = groupId;
                break;
            case DELETE:
                groups.remove(groupId);
                for (com.google.gson.JsonElement e : cloud.computers(token)) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("groupId") && c.get("groupId").getAsInt() == groupId) c.remove("groupId");
                }
                result = groupId;
                break;
            case MOVE:
                for (String uuid : uuids) {
                    JsonObject c = cloud.computer(token, uuid);
                    if (c == null) return fail(40404, "computer not found: " + uuid);
                    c.addProperty("groupId", groupId);
                }
                result = groupId;
                break;
        }
        return ok(result);
    }

    /** The group's id (the new id after CREATE). */
    public Integer getResult() { return result; }
}
