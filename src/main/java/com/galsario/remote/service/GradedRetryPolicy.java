/*
 * Picks a randomized retry delay from a list of [begin, end] ranges indexed by the retry count. It
 * switches from the primary list to the secondary list once reset is called. nextDelay reads the
 * retry count and maximum from the base class and returns -1 when retries are used up. Otherwise
 * it clamps the count to the last range, so later retries keep reusing that range. Instances come
 * only from the nested Builder, which collects both lists and the value passed to the base
 * constructor.
 */
package com.galsario.remote.service;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.retry.impl.BaseRetryPolicy;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.RandomUtil;

public class GradedRetryPolicy extends BaseRetryPolicy {

    private final Logger LOG = LoggerFactory.getLogger("ST-WS");

    /**
     * Starts false and reset sets it true; nothing shown sets it back, so every reset after the
     * first keeps using the secondary ranges.
     */
    private boolean useSecondary = false;
    private final List<AbstractMap.SimpleEntry<Long, Long>> primaryGrades = new ArrayList<>();
    private final List<AbstractMap.SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();

    private List<AbstractMap.SimpleEntry<Long, Long>> activeGrades() {
        return useSecondary ? secondaryGrades : primaryGrades;
    }

    @Override
    public long nextDelay() {
        final List<AbstractMap.SimpleEntry<Long, Long>> grades = activeGrades();
        final int gradedSize = grades.size();

        final long retryCount = getRetryCount();
        if (retryCount >= getMaxRetries()) {
            // retries exhausted
            return -1L;
        }
        // Example: with three ranges, a retry count of 5 gives index 2, the last range, while a
        // count of 1 gives index 1.
        final int index = retryCount >= gradedSize ? gradedSize - 1 : (int) retryCount;
        final AbstractMap.SimpleEntry<Long, Long> entry = grades.get(index);
        return RandomUtil.between(entry.getKey(), entry.getValue());
    }

    @Override
    public void reset() {
        super.reset();
        // Set after super.reset(), so the first reset moves this policy onto the secondary ranges
        // for good.
        useSecondary = true;
    }

    private GradedRetryPolicy(@NonNull List<AbstractMap.SimpleEntry<Long, Long>> primaryGrades,
                        @NonNull List<AbstractMap.SimpleEntry<Long, Long>> secondaryGrades,
                        long retryFloor) {
        super(retryFloor);
        this.primaryGrades.addAll(primaryGrades);
        this.secondaryGrades.addAll(secondaryGrades);
        // Both lists need at least one range, because nextDelay can index gradedSize - 1, which
        // would be -1 for an empty list.
        if (this.primaryGrades.isEmpty() || this.secondaryGrades.isEmpty()) {
            throw new IllegalArgumentException("No grades random define");
        }
    }

    public static class Builder {
        private final List<AbstractMap.SimpleEntry<Long, Long>> primaryGrades = new ArrayList<>();
        private final List<AbstractMap.SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();
        private long baseDelay;

        public Builder() {
        }

        public Builder addPrimary(long begin, long end) {
            final AbstractMap.SimpleEntry<Long, Long> entry = new AbstractMap.SimpleEntry<>(begin, end);
            primaryGrades.add(entry);
            return this;
        }

        public Builder addSecondary(long begin, long end) {
            final AbstractMap.SimpleEntry<Long, Long> entry = new AbstractMap.SimpleEntry<>(begin, end);
            secondaryGrades.add(entry);
            return this;
        }

        public GradedRetryPolicy build() {
            return new GradedRetryPolicy(primaryGrades, secondaryGrades, baseDelay);
        }

        /**
         * The value becomes the base class constructor argument and stays 0 if never set.
         */
        public Builder setBaseDelay(long baseDelay) {
            this.baseDelay = baseDelay;
            return this;
        }
    }
}
