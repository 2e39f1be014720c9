/*
 * Bounded list of numbers that keeps only its newest entries and averages them. The average is
 * returned in the type of the first element.
 */
package com.galsario.remote.detector;

import androidx.annotation.VisibleForTesting;

import java.util.LinkedList;

public class FixedSizeNumberList<T extends Number> extends LinkedList<T> {
    private final int capacity;

    public FixedSizeNumberList(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size(" + size + ") need more than 0");
        }
        capacity = size;
    }

    @Override
    public synchronized boolean add(T item) {
        super.add(item);
        // The oldest entry leaves whenever the size exceeds capacity, the same eviction as
        // FixedSizeIntList.
        while (size() > capacity) {
            remove();
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        clearList();
    }

    public synchronized T average() {
        if (capacity == 0 || isEmpty()) {
            return null;
        }
        double sum = 0;
        for (Number number : this) {
            sum += number.doubleValue();
        }
        // Float averages keep fractions, so 1.0 and 2.0 give 1.5. For Long and Integer the double
        // sum is cast before the integer division, so 1, 2, 2 gives 5 / 3 = 1. Short divides in
        // double first and then casts.
        if (get(0) instanceof Float) {
            return (T) Float.valueOf((float) sum / size());
        } else if (get(0) instanceof Long) {
            return (T) Long.valueOf((long) sum / size());
        } else if (get(0) instanceof Integer) {
            return (T) Integer.valueOf((int) sum / size());
        } else if (get(0) instanceof Short) {
            return (T) Short.valueOf((short) (sum / size()));
        } else {
            return (T) Double.valueOf(sum / size());
        }
    }

    public synchronized boolean isFull() {
        return size() == capacity;
    }

    @VisibleForTesting
    public void clearList() {
        super.clear();
    }

}
