/*
 * Bridges stored log rows and Receipt objects, converting with an injected ReceiptConverter and
 * delegating storage to a LogRepository queried by LogQuery. The observable readers subscribe to
 * repository LiveData only until its first emission, convert that value, and publish it on a new
 * MutableLiveData. Later database changes therefore do not reach the object a caller holds. Writes
 * pass through the converter and are dropped when it yields no entity.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.LogQuery;
import com.galsario.remote.database.room.LogEntity;
import com.galsario.remote.database.utils.ReceiptConverter;
import com.galsario.remote.database.viewmodel.repository.LogRepository;
import com.galsario.remote.iap.common.Receipt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptViewModel extends ViewModel implements RecordViewModel<LogQuery, Receipt> {
    @SuppressWarnings({"unused"})
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final LogRepository repository;
    private final ReceiptConverter converter;

    /**
     * The converter comes from the caller here, not built internally, so whoever constructs this
     * view model decides how receipts map to LogEntity rows.
     */
    public ReceiptViewModel(LogRepository repository, ReceiptConverter converter) {
        this.repository = repository;
        this.converter = converter;
    }

    @Override
    public void delete(@Nullable Receipt value) {

    }

    @Override
    public void deleteByQuery(@Nullable LogQuery query) {
        if (query == null) return;
        repository.deleteByQuery(query);
    }

    @Override
    public LiveData<List<Receipt>> getListLiveByQuery(@Nullable LogQuery query) {
        // A null query or a null repository source gives a null LiveData, so callers must check
        // before observing.
        if (query == null) return null;
        LiveData<List<LogEntity>> source = repository.observeByQuery(query);
        if (source == null) return null;
        MutableLiveData<List<Receipt>> result = new MutableLiveData<>();
        // The observer detaches itself on its first callback. The returned LiveData therefore
        // holds one converted snapshot of the list and stays empty until the repository emits.
        // observeForever must be called on the main thread.
        source.observeForever(new Observer<List<LogEntity>>() {
            @Override
            public void onChanged(List<LogEntity> roomReceipts) {
                source.removeObserver(this);
                List<Receipt> rtn = new ArrayList<>();
                for (LogEntity roomReceipt : roomReceipts) {
                    rtn.add(converter.toRecord(roomReceipt));
                }
                result.setValue(rtn);
            }
        });
        return result;
    }

    @Override
    public List<Receipt> getListByQuery(@Nullable LogQuery query) {
        // Always returns a list, empty when the repository result is null, so callers can iterate
        // without a null check.
        List<Receipt> rtn = new ArrayList<>();
        List<LogEntity> roomReceipts = repository.getByQuery(query);
        if (roomReceipts != null) {
            for (LogEntity roomReceipt : roomReceipts) {
                rtn.add(converter.toRecord(roomReceipt));
            }
        }
        return rtn;
    }

    @Override
    public LiveData<Receipt> getLiveByQuery(@Nullable LogQuery query) {
        if (query == null) return null;
        LiveData<LogEntity> source = repository.observeOne(query);
        if (source == null) return null;
        MutableLiveData<Receipt> result = new MutableLiveData<>();
        // Same one-shot pattern as the list reader: the first emitted row is converted and
        // published, and then the observer is removed.
        source.observeForever(new Observer<LogEntity>() {
            @Override
            public void onChanged(LogEntity roomReceipt) {
                source.removeObserver(this);
                result.setValue(converter.toRecord(roomReceipt));
            }
        });
        return result;
    }

    @Override
    public Receipt getByQuery(@Nullable LogQuery query) {
        return null;
    }

    @Override
    public void write(@Nullable Receipt value) {
        if (value == null) return;
        LogEntity entity = converter.toEntity(value);
        // The converter may return null for a receipt it cannot map. Such values are skipped
        // silently instead of reaching the repository.
        if (entity == null) return;
        repository.write(entity);
    }

    @Override
    public void saveAll(List<Receipt> values) {

    }

    @Override
    public List<Receipt> getAllList() {
        return null;
    }

    @Override
    public LiveData<List<Receipt>> getAll() {
        return null;
    }

}
