/*
 * Combines two Room-observed streams into one LiveData of MergeServer: a computer's latest
 * credential and its settings. Each getMergeServer call builds a fresh MediatorLiveData. The
 * latest converted value from each source is held in one-element arrays that the two observers
 * share. A pair is published only after both sources have emitted at least once.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.Credential;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.UserSettings;
import com.galsario.remote.database.room.CredentialDao;
import com.galsario.remote.database.room.SettingsDao;
import com.galsario.remote.database.utils.CredentialConverter;

/**
 * A computer's saved sign-in and settings as one value; it follows both tables.
 */
public class MergeServerViewModel extends ViewModel {
    private final CredentialDao credentialDao;
    private final SettingsDao settingsDao;

    public MergeServerViewModel(CredentialDao credentialDao, SettingsDao settingsDao) {
        this.credentialDao = credentialDao;
        this.settingsDao = settingsDao;
    }

    public LiveData<MergeServer> getMergeServer(@NonNull CredentialKey key) {
        final MediatorLiveData<MergeServer> result = new MediatorLiveData<>();
        // One-element arrays let the lambdas, which can capture only effectively final locals,
        // update shared state. Each observer writes its own slot and reads the other's.
        final Credential[] credential = {null};
        final UserSettings[] settings = {null};
        // seen[0] marks that the credential source has emitted and seen[1] that the settings
        // source has. Until both are set, nothing is published, so the first MergeServer never
        // pairs a real value with an untouched slot. After that, each emission from either side
        // publishes a new MergeServer using the other side's last value.
        final boolean[] seen = {false, false};
        result.addSource(credentialDao.observeLatest(key.userId, key.id), e -> {
            credential[0] = CredentialConverter.toCredential(e);
            seen[0] = true;
            if (seen[1]) result.setValue(new MergeServer(credential[0], settings[0]));
        });
        result.addSource(settingsDao.observe(key.userId, key.id), e -> {
            settings[0] = CredentialConverter.toSettings(e);
            seen[1] = true;
            if (seen[0]) result.setValue(new MergeServer(credential[0], settings[0]));
        });
        return result;
    }
}
