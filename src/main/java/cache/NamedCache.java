package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An in-memory key-value cache under a name (for logs); safe across threads. */
public class NamedCache<K, V> {
    private final String name;
    private final Map<K, V> entries = new ConcurrentHashMap<>();

    public NamedCache(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A null value removes the key. */
    public void put(K key, V value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    public V get(K key) {
        return entries.get(key);
    }

    public V remove(K key) {
        return entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }

    @Override
    public String toString() {
        return "NamedCache{" + name + ", size=" + entries.size() + "}";
    }
}
