/*
 * Exposes favorites state to the UI through two LiveData streams. One holds the account's favorite
 * list fetched from the server. The other holds the loading, error or success state of adding or
 * removing favorites. fetchPreference starts a preference task and posts its result.
 * updateFavorites runs a FavoriteActionTask through Threads.execute, and that task sends one
 * update request and posts its outcome. Both paths wrap their callbacks in
 * ConcurrentSessionCallback and deliver values with postValue, which may be called off the main
 * thread.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongPreferenceJson;
import com.galsario.fulong.json.FulongUPreferenceJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.FulongPreferenceTask;
import com.galsario.fulong.task.src.FulongUPreferenceTask;
import com.galsario.remote.Resource;
import com.galsario.remote.fulong.ConcurrentSessionCallback;
import com.galsario.remote.utils.thread.Threads;

import java.util.List;

public class FavoriteViewModel extends ViewModel {
    private final MutableLiveData<FavoriteSyncResult> preferenceData = new MutableLiveData<>();
    private final MutableLiveData<Resource<FavoriteSyncResult>> actionData = new MutableLiveData<>();

    /**
     * Highest preference version requested or received; fetches for a version at or below it are
     * skipped.
     */
    private int lastVersion;

    public MutableLiveData<Resource<FavoriteSyncResult>> updateFavorites(@NonNull FulongContext fulongContext, List<String> uuids, boolean isAdd) {
        // Null or empty input starts nothing and returns the stream unchanged, without setting a
        // loading state.
        if (uuids == null || uuids.size() == 0) {
            return actionData;
        }

        Threads.execute(new FavoriteActionTask(fulongContext, uuids, isAdd), "actionFavoritesList");
        // setValue must run on the main thread, so this method has to be called from it.
        actionData.setValue(Resource.loading(null));
        return actionData;
    }

    public MutableLiveData<FavoriteSyncResult> fetchPreference(@NonNull FulongContext fulongContext, int version) {
        // For example, with lastVersion 7, a call with version 7 or 5 returns the current stream
        // at once, while version 8 records 8 and fetches.
        if (lastVersion >= version) {
            return preferenceData;
        }

        lastVersion = version;
        final FulongTask task = new FulongPreferenceTask(fulongContext);

        task.setCallback(new ConcurrentSessionCallback(new FulongTask.Callback() {
            @Override
            public void onResult(final FulongTask task, int status, final boolean cached) {
                switch (status) {
                    // Only status 2 is handled; every other status leaves preferenceData
                    // untouched.
                    case 2: {
                        FulongPreferenceJson result = ((FulongPreferenceTask) task).getResult();
                        if (result != null) {
                            final FavoriteSyncResult data = new FavoriteSyncResult(result.getEmail(), result.getVersion(), result.getFavorComputers());
                            // The server's version replaces the requested one, so a later request
                            // must exceed what the server returned.
                            lastVersion = result.getVersion();
                            preferenceData.postValue(data);
                        }
                        break;
                    }
                }
            }
        }));

        task.start();
        return preferenceData;
    }

    public MutableLiveData<Resource<FavoriteSyncResult>> getActionData() {
        return actionData;
    }

    public MutableLiveData<FavoriteSyncResult> getPreferenceData() {
        return preferenceData;
    }

    private class FavoriteActionTask implements Runnable {
        private FulongContext fulongContext;
        private List<String> uids;
        private boolean add;
        /**
         * Number of result callbacks to wait for, one per ten IDs rounded up: 23 IDs give
         * ceil(2.3) = 3, and 10 IDs give 1.
         */
        private int pendingCount;

        private FavoriteSyncResult result;

        public FavoriteActionTask(FulongContext fulongContext, List<String> uids, boolean add) {
            this.fulongContext = fulongContext;
            this.uids = uids;
            this.add = add;
            this.pendingCount = (int) Math.ceil(uids.size() / (double) 10);
        }


        @Override
        public void run() {
            final FulongUPreferenceTask task = new FulongUPreferenceTask(fulongContext);

            StringBuilder uidsStr = new StringBuilder();
            for (String uid : uids) {
                uidsStr.append(uid).append(",");
            }

            // Drops the trailing comma, turning "a,b," into "a,b"; the builder is never empty
            // because updateFavorites returns early when the list is empty.
            uidsStr.deleteCharAt(uidsStr.length() - 1);
            if (add) {
                task.addFavorites(uidsStr.toString());
            } else {
                task.removeFavorites(uidsStr.toString());
            }


            task.setCallback(new ConcurrentSessionCallback(new FulongTask.Callback() {
                @Override
                public void onResult(final FulongTask task, int status, final boolean cached) {
                    // Locking on the task keeps the count update and the result merge from
                    // interleaving if callbacks overlap.
                    synchronized (FavoriteActionTask.this) {
                        pendingCount--;
                        if (status != 2) {
                            // A failure posts an error straight away, carrying the task's error
                            // message when there is one.
                            actionData.postValue(Resource.error(task.getError() != null ? task.getError().getMessage() : null, null));
                        } else {
                            final FulongUPreferenceJson result = ((FulongUPreferenceTask) task).getResult();
                            if (result != null) {
                                // The first successful response creates the result; later ones
                                // update the version and merge in their success and failure lists.
                                if (FavoriteActionTask.this.result == null) {
                                    FavoriteActionTask.this.result = new FavoriteSyncResult(result.getEmail(), result.getVersion(), result.getUpdated_computers(), result.getFailed_computers(), result.getAction());
                                } else {
                                    FavoriteActionTask.this.result.setVersion(result.getVersion());
                                    FavoriteActionTask.this.result.addSuccess(result.getUpdated_computers());
                                    FavoriteActionTask.this.result.addFailed(result.getFailed_computers());
                                }
                            }

                            // Success is posted only once no callbacks remain, carrying the merged
                            // result, which stays null if every response body was null.
                            if (pendingCount == 0) {
                                actionData.postValue(Resource.success(FavoriteActionTask.this.result));
                            }
                        }
                    }
                }
            }));

            task.start();
        }
    }
}
