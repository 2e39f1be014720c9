/*
 * Loads vault entries for the UI and publishes progress through vaultState as a Resource: first
 * loading, then either error or success. loadVaultItems runs a FulongVaultTask. On a completed
 * result it decodes the response with VaultSearch.decodeItems, using the injected VaultProvider.
 * The injected Resources supply the error text when the result carries no message.
 */
package com.galsario.remote.vault;

import com.galsario.remote.R;

import android.content.res.Resources;

import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongVaultJson;
import com.galsario.fulong.task.src.FulongVaultTask;
import com.galsario.remote.Resource;
import com.galsario.remote.utils.StringUtils;

import java.util.List;

public class VaultViewModel extends ViewModel {
    public final MutableLiveData<Resource<List<VaultItem>>> vaultState = new MutableLiveData<>();
    private final VaultProvider vaultProvider;
    private final Resources resources;

    public VaultViewModel(VaultProvider vaultProvider, Resources resources) {
        this.vaultProvider = vaultProvider;
        this.resources = resources;
    }

    @MainThread
    public void loadVaultItems(FulongContext fulongContext) {
        Resource<List<VaultItem>> currentState = vaultState.getValue();
        // A call made while a load is in flight returns early, so only one task runs at a time. A
        // finished success or error does not block a reload.
        if (currentState != null && currentState.status == Resource.Status.LOADING) {
            return;
        }

        // setValue updates synchronously, so LOADING is already stored before execute starts,
        // which is what the guard above checks. The callback uses postValue, which may be called
        // from any thread.
        vaultState.setValue(Resource.loading(null));

        new FulongVaultTask.Builder(fulongContext).build()
                .execute((result, status, success) -> {
                    if (!success) {
                        vaultState.postValue(Resource.error(null, null));
                        return;
                    }

                    // status 2: the task completed successfully
                    if (status != 2) {
                        // With an empty message, the text comes from error_code_message filled
                        // with the numeric code, for example "401". Otherwise the error's
                        // description is shown.
                        if (StringUtils.isEmpty(result.getError().getMessage())) {
                            vaultState.postValue(Resource.error(resources.getString(R.string.error_code_message, String.valueOf(result.getError().getCode())), null));
                        } else {
                            vaultState.postValue(Resource.error(result.getError().getDescription(), null));
                        }
                    } else {
                        // The cast relies on the callback's result being the FulongVaultTask
                        // itself. Because decodeItems swallows failures, a bad payload still ends
                        // in success with an empty or partial list.
                        FulongVaultJson vaultItems = ((FulongVaultTask) result).getVaultJson();
                        vaultState.postValue(Resource.success(VaultSearch.decodeItems(vaultItems, vaultProvider)));
                    }
                });
    }
}
