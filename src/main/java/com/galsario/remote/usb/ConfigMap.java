/*
 * Keeps one USB filter config per session id and folds them into a single config holding every
 * class, rule and code from all sessions.
 */
package com.galsario.remote.usb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import config.UsbFilterConfig;

public class ConfigMap {
    private final Logger logger = LoggerFactory.getLogger("ST-USB");

    private final Map<Long, UsbFilterConfig> entries = new HashMap<>();

    /**
     * A null config is dropped without removing any earlier entry, so put(id, null) keeps the
     * previous config for that id; use remove to clear it.
     */
    public ConfigMap put(long sessionId, UsbFilterConfig config) {
        if (config == null) {
            return this; // Ignore nulls
        }

        entries.put(sessionId, config);
        return this;
    }

    /**
     * Builds a fresh config on each call, and with no entries the result is empty. HashMap
     * iteration leaves the order of added items unspecified, and whether items repeated across
     * sessions collapse depends on UsbFilterConfig's add methods.
     */
    public UsbFilterConfig merge() {
        UsbFilterConfig merged = new UsbFilterConfig();

        for (Map.Entry<Long, UsbFilterConfig> entry : entries.entrySet()) {
            UsbFilterConfig config = entry.getValue();
            if (config == null) {
                continue;
            }

            List<Integer> recv = config.getClasses();
            if (recv != null) {
                for (Integer value : recv) {
                    merged.addClass(value);
                }
            }

            List<UsbFilterConfig.Rule> durations = config.getRules();
            if (durations != null) {
                for (UsbFilterConfig.Rule d : durations) {
                    merged.addRule(d);
                }
            }

            List<Integer> mask = config.getCodes();
            if (mask != null) {
                for (Integer value : mask) {
                    merged.addCode(value);
                }
            }
        }

        return merged;
    }

    /**
     * Null when the session has no entry.
     */
    public UsbFilterConfig get(long sessionId) {
        return entries.get(sessionId);
    }

    public ConfigMap remove(long sessionId) {
        entries.remove(sessionId);
        return this;
    }
}
