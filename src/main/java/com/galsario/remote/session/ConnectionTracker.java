/*
 * Hands out a random connection attempt id that stays the same across repeated requests for one
 * account. The id is renewed when the account changes or after it is recycled. getInstance creates
 * one shared instance lazily, and every state change is synchronized on the instance.
 */
package com.galsario.remote.session;

import java.util.Random;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionTracker {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private static ConnectionTracker    instance;
    private static final String UNKNOWN_ACCOUNT = "unknown";

    private final Random random  = new Random();
    private String lastAccount;
    private String attemptId;

    @VisibleForTesting
    public ConnectionTracker() {
    }

    @NonNull
    private String build() {
        // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 yields 1 to MAX_VALUE
        // without overflow.
        return String.valueOf(random.nextInt(Integer.MAX_VALUE) + 1);
    }

    @NonNull
    public static synchronized ConnectionTracker getInstance() {
        if (instance == null) {
            instance = new ConnectionTracker();
        }
        return instance;
    }

    @NonNull
    private static String normalizeAccount(@Nullable String account) {
        // Null and blank accounts map to the same "unknown" key, so they share one attempt id.
        return StringUtils.isBlank(account) ? UNKNOWN_ACCOUNT : account;
    }

    @NonNull
    public synchronized String getAttemptId(@Nullable String account) {
        account = normalizeAccount(account);
        if (attemptId == null || !ObjectUtils.isEqual(lastAccount, account)) {
            lastAccount = account;
            attemptId   = build();
            logger.info("Tracking generate a new connection attempt id:{}", attemptId);
        }
        return attemptId;
    }

    public synchronized void recycleAttemptId(@Nullable String account) {
        account = normalizeAccount(account);
        // Recycling for a different account than the one last served leaves the current id in
        // place.
        if (attemptId != null && ObjectUtils.isEqual(lastAccount, account)) {
            logger.info("Tracking recycle the connection attempt id:{}", attemptId);
            lastAccount = null;
            attemptId   = null;
        }
    }
}
