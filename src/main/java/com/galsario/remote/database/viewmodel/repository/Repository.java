/*
 * Contract shared by the account, server, session, key-value and SSH key repositories: Q is the
 * lookup key, V the stored row, with LiveData and direct-read variants.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface Repository<Q, V> {
    LiveData<List<V>> getAll();

    List<V> fetchAll();

    void insertAll(List<V> values);

    void insert(@NonNull V value);

    LiveData<List<V>> observeByQuery(@NonNull Q query);

    List<V> findByQuery(@NonNull Q query);

    void deleteByQuery(@NonNull Q query);

    LiveData<V> observeOne(@NonNull Q query);

    V findOne(@NonNull Q query);

    void write(@NonNull V value);
}
