/*
 * Manages session rows through CredentialDao and the SSH rows tied to them through SshDao, both
 * keyed by user id and credential id. Deleting sessions via deleteByQuery also deletes the
 * matching SSH rows in the same queued task. The extra Ssh methods let callers read, write and
 * delete SSH rows on their own. Writes go to ServerRoomDatabase.executor, and reads return DAO
 * results or LiveData directly. Session methods branch on a null id, while the SSH-only methods
 * branch on StringUtils.isEmpty.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.RecordKey;
import com.galsario.remote.database.room.CredentialDao;
import com.galsario.remote.database.room.SessionEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SshDao;
import com.galsario.remote.database.room.SshEntity;
import com.galsario.remote.utils.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionRepository2 implements Repository<CredentialKey, SessionEntity> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final CredentialDao dao;
    /**
     * Second DAO; its rows are removed together with their sessions in deleteByQuery.
     */
    private final SshDao sshDao;

    public SessionRepository2(CredentialDao dao, SshDao sshDao) {
        this.dao = dao;
        this.sshDao = sshDao;
    }

    @Override
    public LiveData<List<SessionEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public List<SessionEntity> fetchAll() {
        return dao.fetchAll();
    }

    @Override
    public void insertAll(List<SessionEntity> values) {
        if (values == null) return;
        // A null list is skipped before queueing; only session rows are inserted, never SSH rows.
        ServerRoomDatabase.executor.execute(() -> dao.insertAll(values));
    }

    @Override
    public void insert(@NonNull SessionEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteByQuery(@NonNull CredentialKey query) {
        ServerRoomDatabase.executor.execute(() -> {
            if (query.id != null) {
                // The session row is deleted first, then its SSH rows, in one task; both calls use
                // the same (userId, id) pair, so one credential's SSH entries go with it.
                dao.deleteOne(query.userId, query.id);
                sshDao.deleteByUserAndId(query.userId, query.id);
            } else {
                // A null id wipes every session of the user and, to match, all of that user's SSH
                // rows.
                dao.deleteByUser(query.userId);
                sshDao.deleteByUser(query.userId);
            }
        });
    }

    public void deleteSshByQuery(@NonNull CredentialKey query) {
        ServerRoomDatabase.executor.execute(() -> {
            // Branches on StringUtils.isEmpty instead of a null check, so which id selects the
            // all-rows case follows that helper, not deleteByQuery's test.
            if (StringUtils.isEmpty(query.id)) {
                sshDao.deleteByUser(query.userId);
            } else {
                sshDao.deleteByUserAndId(query.userId, query.id);
            }
        });
    }

    public void writeSsh(@NonNull SshEntity entity) {
        // Only the SSH table is written; the owning session row is left as it is.
        ServerRoomDatabase.executor.execute(() -> sshDao.write(entity));
    }

    public void deleteSsh(@NonNull SshEntity entity) {
        // Removes this one SSH entity; session rows are not touched.
        ServerRoomDatabase.executor.execute(() -> sshDao.delete(entity));
    }

    public LiveData<SshEntity> observeSshByRecordKey(@NonNull RecordKey query) {
        // Three-part key: the user, the credential id and the record id together select one SSH
        // row.
        return sshDao.observeOne(query.userId, query.id, query.recordId);
    }

    @Override
    public LiveData<List<SessionEntity>> observeByQuery(@NonNull CredentialKey query) {
        return dao.observeByUser(query.userId);
    }

    @Override
    public List<SessionEntity> findByQuery(@NonNull CredentialKey query) {
        return dao.findByUser(query.userId);
    }

    @Override
    public LiveData<SessionEntity> observeOne(@NonNull CredentialKey query) {
        // A null id gives null, not a LiveData, so callers must check before observing.
        if (query.id == null) return null;
        return dao.observeOne(query.userId, query.id);
    }

    public LiveData<List<SshEntity>> observeSshList(@NonNull CredentialKey query) {
        // An empty id lists every SSH row of the user; otherwise only the rows of that one
        // credential are observed.
        if (StringUtils.isEmpty(query.id)) {
            return sshDao.observeByUser(query.userId);
        } else {
            return sshDao.observeByUserAndId(query.userId, query.id);
        }
    }

    @Override
    public SessionEntity findOne(@NonNull CredentialKey query) {
        if (query.id == null) return null;
        return dao.findOne(query.userId, query.id);
    }

    @Override
    public void write(@NonNull SessionEntity value) {
        ServerRoomDatabase.executor.execute(() -> dao.write(value));
    }
}
