/*
 * Runs the remote list's group actions as cloud tasks and publishes each outcome on its own
 * LiveData. Each public action first sets loading synchronously, builds a GroupTask and passes it
 * to run, which wraps the callback in a ConcurrentSessionCallback and starts the task. On success
 * the action's own lambda posts the result; any other status posts an error carrying the task's
 * error message. Results use postValue, so the task callback may arrive on any thread, while the
 * loading value uses setValue and needs the main thread.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.GroupTask;
import com.galsario.remote.Resource;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote list's group actions (create, rename, delete, move computers); each publishes
 * loading, then success or the cloud's error message.
 */
public class ServerListActionViewModel extends ViewModel {
    private final MutableLiveData<Resource<GroupItem>> createGroupResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> renameResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> moveResult = new MutableLiveData<>();

    public LiveData<Resource<GroupItem>> getCreateGroupResult() { return createGroupResult; }
    public LiveData<Resource<Boolean>> getRenameResult() { return renameResult; }
    public LiveData<Resource<Boolean>> getDeleteResult() { return deleteResult; }
    public LiveData<Resource<Boolean>> getMoveResult() { return moveResult; }

    public void createGroup(@NonNull FulongContext context, final String name) {
        // Loading is set with setValue before the task starts, so observers see it before the
        // posted success or error.
        createGroupResult.setValue(Resource.loading(null));
        // The new group's id is read from the finished GroupTask's result and paired with the name
        // that was requested, as a non-default group.
        run(GroupTask.create(context, name), task -> createGroupResult.postValue(
                Resource.success(GroupItem.forGroup(((GroupTask) task).getResult(), name, false))), createGroupResult);
    }

    public void renameGroup(@NonNull FulongContext context, Integer groupId, String name) {
        renameResult.setValue(Resource.loading(null));
        run(GroupTask.rename(context, groupId, name), task -> renameResult.postValue(Resource.success(true)), renameResult);
    }

    public void deleteGroup(@NonNull FulongContext context, Integer groupId) {
        deleteResult.setValue(Resource.loading(null));
        run(GroupTask.delete(context, groupId), task -> deleteResult.postValue(Resource.success(true)), deleteResult);
    }

    public void moveServers(@NonNull FulongContext context, int groupId, List<String> serverIds) {
        moveResult.setValue(Resource.loading(null));
        // The ids are copied into a new list before the task gets them, so later changes to the
        // caller's list do not reach the task.
        run(GroupTask.move(context, groupId, new ArrayList<>(serverIds)), task -> moveResult.postValue(Resource.success(true)), moveResult);
    }

    private interface Success {
        void onSuccess(FulongTask task);
    }

    /**
     * Shared by all four actions; T ties the error value to the same LiveData the action uses. The
     * finished flag is not read: STATUS_SUCCESS goes to the success lambda, and every other status
     * becomes an error.
     */
    private static <T> void run(FulongTask task, Success success, MutableLiveData<Resource<T>> result) {
        task.setCallback(new ConcurrentSessionCallback(new FulongTask.Callback() {
            @Override
            public void onResult(FulongTask t, int status, boolean finished) {
                if (status == FulongTask.STATUS_SUCCESS) {
                    success.onSuccess(t);
                } else {
                    // The error carries no data, only the task's message.
                    result.postValue(Resource.error(t.getErrorMessage(), null));
                }
            }
        }));
        task.start();
    }
}
