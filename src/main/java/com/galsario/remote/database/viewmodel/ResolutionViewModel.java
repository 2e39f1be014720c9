/*
 * Reads and writes one computer's UserSettings row, keyed by user id and server id.
 * observeSettings maps each Room emission through CredentialConverter. write merges the given
 * fields into the stored row in a task on ServerRoomDatabase.writeExecutor.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.UserSettings;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SettingsDao;
import com.galsario.remote.database.room.SettingsEntity;
import com.galsario.remote.database.utils.CredentialConverter;

/**
 * Per-computer session settings: resolution, power plan and QUIC.
 */
public class ResolutionViewModel extends ViewModel {
    private final SettingsDao dao;

    public ResolutionViewModel(SettingsDao dao) {
        this.dao = dao;
    }

    public LiveData<UserSettings> observeSettings(@NonNull CredentialKey key) {
        final MediatorLiveData<UserSettings> result = new MediatorLiveData<>();
        // Each call makes a new mediator. Every emission of the DAO's LiveData is converted and
        // pushed as is.
        result.addSource(dao.observe(key.userId, key.id), e -> result.setValue(CredentialConverter.toSettings(e)));
        return result;
    }

    /** Stores the given values; a null value keeps the stored one. */
    public void write(@NonNull UserSettings settings) {
        // find and write run inside one task, so the merge is built from the row as read in that
        // same task. A caller cannot rely on the row being updated once write has returned.
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // With no stored row, the new entity gets only its two keys. Any field left null in
            // settings then keeps the entity's default.
            SettingsEntity e = dao.find(settings.userId, settings.serverId);
            if (e == null) {
                e = new SettingsEntity();
                e.userId = settings.userId;
                e.serverId = settings.serverId;
            }
            // For example, settings with only quic set rewrite quic and keep the stored
            // resolution, power plan, encryption name and retry flag.
            if (settings.getResolution() != null) e.resolution = settings.getResolution();
            if (settings.getPowerPlan() != null) e.powerPlan = settings.getPowerPlan();
            if (settings.getQuic() != null) e.quic = settings.getQuic();
            if (settings.getEncryptionName() != null) e.encryptionName = settings.getEncryptionName();
            if (settings.getShowRetry() != null) e.showRetry = settings.getShowRetry();
            dao.write(e);
        });
    }
}
