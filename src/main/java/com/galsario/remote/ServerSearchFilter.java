/*
 * Holds seven flags choosing which server fields a search matches against. The flags are loaded
 * from UserPrefs, or all start false with the no-argument constructor. applyConditions then turns
 * off flags whose column the list options do not show. The is-getters treat "nothing selected" as
 * "everything selected", while isAnyEnabled, equals and hashCode read the raw fields. copyFrom and
 * reset keep all seven flags in step.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;

import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerListOptions;

import java.util.Objects;

import model.ViewPattern;

public class ServerSearchFilter {

    /**
     * The public fields hold raw choices; read them through the getters to get the all-fields
     * default.
     */
    public boolean groupName;
    public boolean deviceName;
    public boolean user;
    public boolean notes;
    public boolean ip;
    public boolean computerName;
    public boolean domain;

    public ServerSearchFilter() {
    }

    public ServerSearchFilter(@NonNull UserPrefs prefs) {
        this.groupName = prefs.isSearchFilterGroup();
        this.deviceName = prefs.isSearchFilterDevice();
        this.user = prefs.isSearchFilterUser();
        this.notes = prefs.isSearchFilterNotes();
        this.ip = prefs.isSearchFilterIp();
        this.computerName = prefs.isSearchFilterName();
        this.domain = prefs.isSearchFilterDomain();
    }

    /**
     * Applies AND with visibility, so a flag can only go from true to false. For example, notes
     * stays true only if isShowNotes() is true. ip and computerName are never changed here.
     */
    public void applyConditions(ServerListOptions options) {
        this.deviceName = this.deviceName && options.isShowDeviceName();
        // Group search survives only in the VP_GROUP view type or when the group type is 3.
        this.groupName = this.groupName && (options.getViewType() == ViewPattern.Type.VP_GROUP || options.getGroupType() == 3);
        this.user = this.user && options.isShowLogonUser();
        this.notes = this.notes && options.isShowNotes();
        // domain is tied to isShowOffLine().
        this.domain = this.domain && options.isShowOffLine();
    }

    public void reset() {
        this.groupName = false;
        this.deviceName = false;
        this.user = false;
        this.notes = false;
        this.ip = false;
        this.computerName = false;
        this.domain = false;
    }

    public void copyFrom(ServerSearchFilter src) {
        this.ip = src.ip;
        this.deviceName = src.deviceName;
        this.domain = src.domain;
        this.notes = src.notes;
        this.groupName = src.groupName;
        this.user = src.user;
        this.computerName = src.computerName;
    }

    /**
     * With every flag false this returns true; if only ip is set it returns false. The other six
     * getters follow the same rule.
     */
    public boolean isGroupName() {
        return this.groupName || !isAnyEnabled();
    }

    public void setGroupName(boolean groupName) {
        this.groupName = groupName;
    }

    public boolean isDeviceName() {
        return this.deviceName || !isAnyEnabled();
    }

    public void setDeviceName(boolean deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isUser() {
        return this.user || !isAnyEnabled();
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public boolean isNotes() {
        return this.notes || !isAnyEnabled();
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }

    public boolean isIp() {
        return this.ip || !isAnyEnabled();
    }

    public void setIp(boolean ip) {
        this.ip = ip;
    }

    public boolean isComputerName() {
        return computerName || !isAnyEnabled();
    }

    public void setComputerName(boolean computerName) {
        this.computerName = computerName;
    }

    public boolean isDomain() {
        return domain || !isAnyEnabled();
    }

    public void setDomain(boolean domain) {
        this.domain = domain;
    }

    public boolean isAnyEnabled() {
        return ip ||
                computerName ||
                groupName ||
                notes ||
                deviceName ||
                user ||
                domain;
    }

    /**
     * Compares the raw fields, so an all-false filter equals only another all-false filter even
     * though every getter of both reports true; hashCode uses the same seven fields, so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerSearchFilter)) {
            return false;
        }
        ServerSearchFilter filter = (ServerSearchFilter) o;
        return groupName == filter.groupName &&
                deviceName == filter.deviceName &&
                user == filter.user &&
                notes == filter.notes &&
                ip == filter.ip &&
                computerName == filter.computerName &&
                domain == filter.domain;
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupName,
                deviceName,
                user,
                notes,
                ip,
                computerName,
                domain);
    }
}
