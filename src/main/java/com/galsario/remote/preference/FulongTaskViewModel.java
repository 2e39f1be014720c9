/*
 * Runs a FulongKeyTask and reports its outcome through one LiveData of Resource<String>:
 * requestFulongTask posts loading, sets the name on the context, starts the task and returns that
 * LiveData, whose value the callback later replaces with success or error.
 */
package com.galsario.remote.preference;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongKeyTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.Resource;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

public class FulongTaskViewModel extends ViewModel {
    private final MutableLiveData<Resource<String>> result = new MutableLiveData<>();

    public MutableLiveData<Resource<String>> requestFulongTask(@NonNull FulongContext fulongContext, String name, Integer infraGen, String publicKey, String aesKey) {
        // postValue delivers on the main thread later, so this method can run on any thread and
        // observers may see the loading state after it returns.
        result.postValue(Resource.loading(null));
        fulongContext.setName(name);
        FulongTask task = new FulongKeyTask(
                fulongContext,
                infraGen,
                publicKey,
                aesKey);
        task.setCallback(new ConcurrentSessionCallback((response, status, done) -> {
            // Only status 2 counts as success; every other status posts an error carrying the
            // response message and the name.
            if (status == 2) {
                result.postValue(Resource.success(name));
            } else {
                Resource rt = Resource.error(response.getResponse().getMessage(), name);
                result.postValue(rt);
            }
        }));
        task.execute();
        return result;
    }

    public MutableLiveData<Resource<String>> getResult() {
        return result;
    }
}
