/*
 * Bounded integer list that keeps only its newest values and averages them, skipping the
 * INVALID_VALUE marker (-1). Its adding, clearing, averaging and fullness checks are synchronized
 * on the list.
 */
package com.galsario.remote.detector;

import java.util.Iterator;
import java.util.LinkedList;

public class FixedSizeIntList extends LinkedList<Integer> {
    public static final int INVALID_VALUE = -1;
    private final int capacity;

    public FixedSizeIntList(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size(" + size + ") need more than 0");
        }
        capacity = size;
    }

    @Override
    public synchronized boolean add(Integer item) {
        super.add(item);
        // Oldest entries are dropped from the head: with capacity 3, adding 4 to [1,2,3] leaves
        // [2,3,4]. With capacity 0 nothing is kept.
        while (size() > capacity) {
            remove();
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    public synchronized Integer average() {
        if (capacity == 0 || isEmpty()) {
            return null;
        }
        long sum = 0;
        int count = 0;

        for (Iterator<Integer> iter = this.iterator(); iter.hasNext(); ) {
            Integer item = iter.next();
            if (Integer.valueOf(INVALID_VALUE).equals(item)) {
                continue;
            }
            sum += item;
            count++;
        }

        // Integer division truncates: [10, -1, 21] gives 31 / 2 = 15. A list holding only -1
        // values returns null.
        return (count != 0) ? (int) (sum / count) : null;
    }

    public synchronized boolean isFull() {
        return size() == capacity;
    }
}
