package com.galsario.remote.utils.log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Creates log-upload tasks and remembers, per user, the uploads that finished. */
public class LogFileManager {
    private final Map<String, List<LogFileInfo>> records = new LinkedHashMap<>();

    public LogFileInfo createTask(String user, LogFileInfo task) {
        task.setOwner(user);
        return task;
    }

    /** Keeps a finished upload for the user (a null task is ignored). */
    public synchronized void record(String user, @Nullable LogFileInfo task) {
        if (task == null) {
            return;
        }
        List<LogFileInfo> list = records.get(user);
        if (list == null) {
            list = new ArrayList<>();
            records.put(user, list);
        }
        list.add(task);
    }

    public synchronized List<LogFileInfo> getRecords(String user) {
        List<LogFileInfo> list = records.get(user);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }
}
