package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Records of one table read and written by query Q.
 */
public interface RecordViewModel<Q, R> {
    void delete(R value);

    void deleteByQuery(Q query);

    LiveData<List<R>> getListLiveByQuery(Q query);

    List<R> getListByQuery(Q query);

    LiveData<R> getLiveByQuery(Q query);

    R getByQuery(Q query);

    void write(R value);

    void saveAll(List<R> values);

    List<R> getAllList();

    LiveData<List<R>> getAll();
}
