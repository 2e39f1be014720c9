package com.galsario.remote.database.viewmodel.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.TaskQuery;
import com.galsario.remote.database.room.TaskEntity;
import com.galsario.remote.database.room.TaskDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

/**
 * Tasks of a server, addressed by server id, task id and type together. Tasks of type 2 also own a
 * row in taskDetailDao keyed by server id and task id.
 */
public class TaskRepository implements Repository<TaskQuery, TaskEntity> {
    private final TaskDao dao;
    final ServerRoomDatabase database;

    public TaskRepository(Context context) {
        database = ServerRoomDatabase.getInstance(context);
        dao = database.taskDao();
    }

    @Override
    public void insertAll(List<TaskEntity> taskEntitys) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            for (TaskEntity entry: taskEntitys) {
                dao.save(entry);
            }
            // tasks of type 2 also have a linked entry that goes with them
            for (TaskEntity taskEntity: taskEntitys) {
                if (taskEntity.type == 2) {
                    database.taskDetailDao().deleteOne(taskEntity.serverId, taskEntity.taskId);
                }
            }
        });
    }

    @Override
    public List<TaskEntity> fetchAll() {
        return null;
    }

    @Override
    public LiveData<List<TaskEntity>> getAll() {
        return null;
    }

    @Override
    public void insert(@NonNull TaskEntity taskEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            dao.deleteEntry(taskEntity);
            if (taskEntity.type == 2) {
                database.taskDetailDao().deleteOne(taskEntity.serverId, taskEntity.taskId);
            }
        });
    }

    @Override
    public void deleteByQuery(@NonNull TaskQuery key) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // With a taskId, only that task is removed, along with its detail row when it is type
            // 2.
            if (key.taskId != null) {
                dao.deleteOne(key.serverId, key.taskId, key.type);
                if (key.type == 2) {
                    database.taskDetailDao().deleteOne(key.serverId, key.taskId);
                }
            } else {
                // Without a taskId, every task of the server goes, and all of its detail rows with
                // it, whatever their type.
                dao.deleteAllFor(key.serverId);
                database.taskDetailDao().deleteAllFor(key.serverId);
            }
        });

    }

    @Override
    public LiveData<List<TaskEntity>> observeByQuery(@NonNull TaskQuery key) {
        // Only serverId is used, so tasks of every type come back.
        return dao.observeAllFor(key.serverId);
    }

    @Override
    public List<TaskEntity> findByQuery(@NonNull TaskQuery key) {
        return dao.fetchAllFor(key.serverId);
    }

    @Override
    public LiveData<TaskEntity> observeOne(@NonNull TaskQuery key) {
        // Returns null rather than a LiveData when no taskId is given.
        if (key.taskId == null) {
            return null;
        }
        return dao.observeOne(key.serverId, key.taskId, key.type);
    }

    @Override
    public TaskEntity findOne(@NonNull TaskQuery key) {
        if (key.taskId == null) {
            return null;
        }
        return dao.fetchOne(key.serverId, key.taskId, key.type);
    }

    @Override
    public void write(@NonNull TaskEntity taskEntity) {
        ServerRoomDatabase.writeExecutor.execute(() -> {
            // Saves only the task row; the detail row of a type 2 task is not written here.
            dao.save(taskEntity);
        });
    }
}
