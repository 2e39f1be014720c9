package com.galsario.remote.servicedesk.work;

import androidx.work.Data;

import com.galsario.remote.utils.json.GsonHolder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A work result travels in the output data as JSON. Results too large for Data are kept in memory
 * and the data carries only their cache key.
 */
public class WorkResultParser {
    private static final String KEY_JSON = "result_json";
    private static final String KEY_CACHE = "result_cache_key";
    /** Data allows 10 KB; JSON chars count up to 2 bytes each. */
    static final int MAX_INLINE_CHARS = 4000;
    private static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public final Object result;
    public final String cacheKey;

    private WorkResultParser(Object result, String cacheKey) {
        this.result = result;
        this.cacheKey = cacheKey;
    }

    public boolean isCached() {
        return cacheKey != null;
    }

    public static WorkResultParser parse(Data data, Class<?> type) {
        String key = data.getString(KEY_CACHE);
        if (key != null) {
            return new WorkResultParser(null, key);
        }
        String json = data.getString(KEY_JSON);
        return new WorkResultParser(json == null ? null : GsonHolder.get().fromJson(json, type), null);
    }

    public static Data toData(Object result) {
        String json = GsonHolder.get().toJson(result);
        if (json.length() <= MAX_INLINE_CHARS) {
            return new Data.Builder().putString(KEY_JSON, json).build();
        }
        String key = UUID.randomUUID().toString();
        cache.put(key, result);
        return new Data.Builder().putString(KEY_CACHE, key).build();
    }

    /** The cached result under key, removed from the cache. */
    public static Object takeCached(String key) {
        return key == null ? null : cache.remove(key);
    }
}
