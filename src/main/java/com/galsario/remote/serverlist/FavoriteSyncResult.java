/*
 * Holds the outcome of a favorites sync for one account. For a fetch, it carries the favorite
 * computer IDs. For an add or remove action, it carries the computers that succeeded and those
 * that failed, along with the server version and the action name. The three-argument constructor
 * fills favorites, and the five-argument one fills the success and failure sets; later batches
 * merge in through addSuccess and addFailed. Backing the lists with sets drops duplicate IDs.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import androidx.annotation.Keep;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteSyncResult {

    @Keep
    final private Set<String> favorites = new HashSet<>();

    @Keep
    final private Set<String> successComputers = new HashSet<>();

    @Keep
    final private Set<String> failedComputers = new HashSet<>();

    private long version;
    private String email;
    private String action;

    public FavoriteSyncResult() {
    }

    public FavoriteSyncResult(String email, long version, @Nullable List<String> computerList) {
        this.email = email;
        this.version = version;
        if (computerList != null) {
            favorites.addAll(computerList);
        }
    }

    public FavoriteSyncResult(String email, long version, @Nullable List<String> updatedComputers, @Nullable List<String> failedComputers, String action) {
        this.email = email;
        this.version = version;
        this.action = action;
        if (updatedComputers != null) {
            successComputers.addAll(updatedComputers);
        }

        if (failedComputers != null) {
            this.failedComputers.addAll(failedComputers);
        }
    }

    /**
     * Null or empty input leaves the set unchanged, so merging a batch that has no failures is a
     * no-op.
     */
    public void addFailed(@Nullable List<String> failedComputers) {
        if (failedComputers == null || failedComputers.isEmpty()) {
            return;
        }
        this.failedComputers.addAll(failedComputers);
    }

    public void addSuccess(List<String> computerList) {
        if (computerList == null || computerList.isEmpty()) {
            return;
        }

        successComputers.addAll(computerList);
    }

    public String getAction() {
        return action;
    }

    public String getEmail() {
        return email;
    }

    @Keep
    public Set<String> getFailedComputers() {
        // Returns the live set, not a copy, so callers that modify it change this result.
        return failedComputers;
    }

    @Keep
    public Set<String> getFavorites() {
        return favorites;
    }

    @Keep
    public Set<String> getSuccessComputers() {
        return successComputers;
    }

    public long getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
