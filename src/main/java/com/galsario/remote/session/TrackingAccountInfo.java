package com.galsario.remote.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.login.LoginManager2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immutable description of the signed-in account consumed by tracking.
 *
 * <p>Every field is best-effort and nullable.
 */
public final class TrackingAccountInfo {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /** Date/time layout of the backend {@code createdAt} field. */
    @VisibleForTesting public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Shared empty instance — also the fallback when no account info can be collected. */
    private static final TrackingAccountInfo EMPTY = new TrackingAccountInfo(null);

    /**
     * The only collected field; null when the creation time is missing or unparseable.
     */
    private final @Nullable Integer age;

    private TrackingAccountInfo(@Nullable Integer age) {
        this.age = age;
    }

    /**
     * Parses a backend {@code createdAt} timestamp and returns the account age in whole days.
     *
     * @param createdAt backend timestamp in {@link #DATE_PATTERN} format, may be {@code null}/blank/unparseable
     * @param nowMillis current time in epoch millis
     * @return account age in days, or {@code null} when not derivable
     */
    @VisibleForTesting
    static @Nullable Integer parseAccountAgeDays(@Nullable String createdAt, long nowMillis) {
        // Surrounding whitespace is accepted because the value is trimmed before parsing.
        if (createdAt == null || createdAt.trim().isEmpty()) {
            return null;
        }
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US
            // makes parsing independent of the device locale, and the text is read as UTC. The
            // formatter is lenient by default, so out-of-range fields roll over instead of
            // failing, and text after the pattern is ignored.
            SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date created = fmt.parse(createdAt.trim());
            if (created == null) {
                return null;
            }
            long diffMillis = nowMillis - created.getTime();
            // A creation time in the future, e.g. from clock skew, counts as age 0, not negative.
            if (diffMillis < 0) {
                return 0;
            }
            // toDays truncates: 47 hours (169,200,000 ms) gives 1.
            return (int) TimeUnit.MILLISECONDS.toDays(diffMillis);
        } catch (Exception ex) {
            logger.warn("Failed to parse the account creation time:{}\n", createdAt, ex);
            return null;
        }
    }

    /**
     * Collects the current account info for tracking. Never throws: any missing or unreadable
     * account data is treated as an absent field.
     *
     * @param context used to resolve the {@code AppContext}/{@code LoginManager2}; may be {@code null}
     * @return collected account info, or {@link #empty()} when collecting fails
     */
    public static @NonNull TrackingAccountInfo collect(@Nullable Context context) {
        try {
            // Each step tolerates null, so a missing context, login info or user yields an
            // instance with a null age. EMPTY is returned only when something throws.
            AppContext appContext = context != null ? AppContext.AppLocator.resolve(context.getApplicationContext()) : null;
            LoginManager2 loginInfo = appContext != null ? appContext.getLoginInfo() : null;
            FulongVerifyJson.FulongUserJson user = loginInfo != null ? loginInfo.getUser() : null;
            String createdAt = user != null ? user.getCreatedAt() : null;
            return of(createdAt, System.currentTimeMillis());
        } catch (Exception ex) {
            logger.warn("Failed to collect the account info for tracking\n", ex);
            return EMPTY;
        }
    }

    /**
     * Builds the info from an explicit backend {@code createdAt} timestamp.
     *
     * @param createdAt backend timestamp in {@link #DATE_PATTERN} format, may be {@code null}
     * @param nowMillis current time in epoch millis
     * @return account info
     */
    @VisibleForTesting
    public static @NonNull TrackingAccountInfo of(@Nullable String createdAt, long nowMillis) {
        return new TrackingAccountInfo(parseAccountAgeDays(createdAt, nowMillis));
    }

    /** @return the shared empty instance (all fields absent) */
    public static @NonNull TrackingAccountInfo empty() {
        return EMPTY;
    }

    /** @return account age in whole days, or {@code null} when not derivable */
    public @Nullable Integer getAge() {
        return age;
    }

    /**
     * @return always {@code null}; the trial status is not collected.
     */
    public @Nullable Boolean getTrial() {
        return null;
    }

    @Override
    public String toString() {
        // trial is always printed as null.
        return "TrackingAccountInfo{age=" + age + ", trial=" + getTrial() + "}";
    }
}
