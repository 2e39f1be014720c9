/*
 * Keeps a duplicate-free list of video ids in insertion order, with every method synchronized on
 * the instance.
 */
package com.galsario.remote.video;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoIdSetImpl implements VideoIdSet {
    private final Logger log = LoggerFactory.getLogger("ST-Session");

    private final List<Integer> ids = new ArrayList<>();

    @Override
    public synchronized boolean contains(int vid) {
        return ids.contains(vid);
    }

    @Override
    public synchronized void add(int id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    @Override
    public synchronized Integer[] get() {
        // Returns a new array, so later changes to the set do not show up in it.
        return ids.toArray(new Integer[]{});
    }

    @Override
    public synchronized void remove(int id) {
        // The cast picks remove(Object), so remove(3) deletes the value 3, not the element at
        // index 3. Removing an absent id does nothing.
        ids.remove((Integer) id);
    }
}
