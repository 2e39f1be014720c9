package com.galsario.remote.vault;

import android.content.res.Resources;

import androidx.annotation.m0_2;
import androidx.lifecycle.ViewModel;
import com.galsario.remote.R;
import androidx.lifecycle.b0_2;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongVaultJson;
import com.galsario.fulong.task.src.FulongVaultTask;
import com.galsario.remote.Resource;
import com.galsario.remote.utils.StringUtils;

import java.util.List;

public class VaultViewModel extends ViewModel {
    public final b0_2<Resource<List<VaultItem>>> vaultState = new b0_2<>();
    private final VaultProvider vaultProvider;
    private final Resources resources;

    public VaultViewModel(VaultProvider vaultProvider, Resources resources) {
        this.vaultProvider = vaultProvider;
        this.resources = resources;
    }

    @m0_2
    public void loadVaultItems(FulongContext fulongContext) {
        // Returns early while the state is LOADING, so repeated calls start only one task at a
        // time.
        Resource<List<VaultItem>> currentState = vaultState.f();
        if (currentState != null && currentState.status == Resource.Status.LOADING) {
            return;
        }

        vaultState.r(Resource.loading(null));

        new FulongVaultTask.Builder(fulongContext).build()
                .execute((result, status, success) -> {
                    if (!success) {
                        return;
                    }

                    // status 2: the task completed successfully
                    if (status != 2) {
                        // With no error message, the text is a generic string built from the
                        // numeric error code. Otherwise the error description is shown.
                        if (StringUtils.isEmpty(result.getError().getMessage())) {
                            vaultState.o(Resource.error(resources.getString(R.string.error_code_message, String.valueOf(result.getError().getCode())), null));
                        } else {
                            vaultState.o(Resource.error(result.getError().getDescription(), null));
                        }
                    } else {
                        FulongVaultJson vaultItems = ((FulongVaultTask) result).getVaultJson();
                        // decodeItems logs and swallows decode errors. A failed decryption
                        // therefore still produces a success state, with an empty or partial list.
                        vaultState.o(Resource.success(VaultSearch.decodeItems(vaultItems, vaultProvider)));
                    }
                });
    }
}
