/*
 * Exposes one computer's saved sign-ins to the UI as LiveData and queues their writes. Each read
 * wraps a Room query in a MediatorLiveData that converts every emitted row or list with
 * CredentialConverter. Observers therefore get fresh records whenever the credential table
 * changes, and the query runs only while the result is observed. Writes and deletes run on
 * ServerRoomDatabase.writeExecutor, one at a time in call order.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.Credential;
import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.RecordKey;
import com.galsario.remote.database.room.CredentialDao;
import com.galsario.remote.database.room.CredentialEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.utils.CredentialConverter;

import java.util.List;

/**
 * Sign-ins saved per computer (CredentialKey: user and computer id).
 */
public class CredentialViewModel extends ViewModel {
    private final CredentialDao dao;

    public CredentialViewModel(CredentialDao dao) {
        this.dao = dao;
    }

    /** The most recently saved sign-in of the computer, null when none. */
    public LiveData<Credential> getCredential(@NonNull CredentialKey key) {
        final MediatorLiveData<Credential> result = new MediatorLiveData<>();
        result.addSource(dao.observeLatest(key.userId, key.id), e -> result.setValue(CredentialConverter.toCredential(e)));
        return result;
    }

    /** The sign-in saved for one host of the computer. */
    public LiveData<Credential> getCredentialByRecord(@NonNull RecordKey key) {
        final MediatorLiveData<Credential> result = new MediatorLiveData<>();
        // A null recordId asks for the row stored under "", which CredentialConverter reads back
        // as a sign-in without a host.
        result.addSource(dao.observeRecord(key.userId, key.id, key.recordId != null ? key.recordId : ""),
                e -> result.setValue(CredentialConverter.toCredential(e)));
        return result;
    }

    /** Every saved sign-in of the computer, newest first. */
    public LiveData<List<Credential>> getCredentials(@NonNull CredentialKey key) {
        final MediatorLiveData<List<Credential>> result = new MediatorLiveData<>();
        final LiveData<List<CredentialEntity>> source = dao.observeAll(key.userId, key.id);
        result.addSource(source, list -> result.setValue(CredentialConverter.toCredentials(list)));
        return result;
    }

    public void write(@NonNull Credential credential) {
        // Converting here, on the caller's thread, stamps updated at call time and takes the field
        // values before the queued write runs.
        final CredentialEntity e = CredentialConverter.toEntity(credential);
        ServerRoomDatabase.writeExecutor.execute(() -> dao.write(e));
    }

    /** Forgets every saved sign-in of the computer. */
    public void delete(@NonNull CredentialKey key) {
        // A null key.id matches every computer, so the user's whole set is cleared.
        ServerRoomDatabase.writeExecutor.execute(() -> dao.delete(key.userId, key.id));
    }
}
