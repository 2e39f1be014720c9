package module;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session windows opened as separate tasks (FLAG_ACTIVITY_MULTIPLE_TASK), by task id: which
 * computer each shows, under what name and colour depth.
 */
public class FileModule {
    private final Context context;
    private final Map<Integer, Object[]> tasks = new HashMap<>();

    public FileModule(Context context) {
        this.context = context;
    }

    public synchronized void addTask(int taskId, String serverId, String name, int colorDepth) {
        addTask(taskId, serverId, name, colorDepth, null);
    }

    public synchronized void addTask(int taskId, String serverId, String name, int colorDepth, String sessionName) {
        tasks.put(taskId, new Object[]{serverId, name, colorDepth, sessionName});
    }

    public synchronized void removeTask(int taskId) {

        tasks.remove(taskId);
    }

    @Nullable
    public Integer findTaskId(String serverId, String name, int sessionType) {
        return findTaskId(serverId, name, sessionType, null);
    }

    /**
     * The task of a still-open window showing this computer under this name (and, with a tag, this
     * session name); null when there is none. Entries whose task is gone are dropped.
     */
    @Nullable
    public synchronized Integer findTaskId(String serverId, String name, int sessionType, @Nullable String sessionTag) {
        for (Map.Entry<Integer, Object[]> e : new HashMap<>(tasks).entrySet()) {
            final Object[] t = e.getValue();
            if (!TextUtils.equals((String) t[0], serverId) || !TextUtils.equals((String) t[1], name)
                    || (sessionTag != null && !TextUtils.equals((String) t[3], sessionTag))) {
                continue;
            }
            if (isTaskAlive(e.getKey())) {
                return e.getKey();
            }
            tasks.remove(e.getKey());
        }
        return null;
    }

    private boolean isTaskAlive(int taskId) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.AppTask> appTasks = am != null ? am.getAppTasks() : null;
        if (appTasks == null) {
            return false;
        }
        for (ActivityManager.AppTask task : appTasks) {
            try {
                if (task.getTaskInfo().taskId == taskId) {
                    return true;
                }
            } catch (IllegalArgumentException gone) {
                // the task went away while iterating
            }
        }
        return false;
    }
}
