/*
 * Keeps a set of unique integer ids and reports its size to an optional listener whenever the set
 * actually changes. Adding an id that is already present, or removing one that is absent, leaves
 * the set as it is and does not notify the listener.
 */
package com.galsario.remote.session;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureSet implements IdCollection {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    private final Set<Integer> features = new HashSet<>();
    private IdListener listener;

    public FeatureSet() {

    }

    public FeatureSet(IdListener listener) {
        this.listener = listener;
    }

    @Override
    public Integer[] getItems() {
        // Returns a new array on each call. Its order follows HashSet iteration order, which is
        // unspecified.
        return features.toArray(new Integer[0]);
    }

    @Override
    public void add(int feat) {
        logger.trace("feat:{}", feat);

        if (features.add(feat)) {
            // The listener receives the new size, not the id. For example, adding a fourth
            // distinct id reports 4.
            if (listener != null) listener.onItemChanged(features.size());
        }
    }

    public void setListener(IdListener listener) {
        this.listener = listener;
        // Reports the current size immediately, so a listener attached late still learns how many
        // ids are already held.
        if (this.listener != null) this.listener.onItemChanged(features.size());
    }

    @Override
    public void remove(int feat) {
        logger.trace("feat:{}", feat);

        if (features.remove(feat)) {
            if (listener != null) listener.onItemChanged(features.size());
        }
    }
}
