package module;

import android.content.Context;

import java.util.HashMap;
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
        tasks.put(taskId, new Object[]{serverId, name, colorDepth});
    }

    public synchronized void addTask(int taskId, String serverId, String name, int colorDepth, String sessionName) {
        tasks.put(taskId, new Object[]{serverId, name, colorDepth, sessionName});
    }

    public synchronized void removeTask(int taskId) {

        tasks.remove(taskId);
    }
}
