/*
 * Turns a set of session inputs into a SessionConfig whose shape depends on an integer session
 * type. Callers fill a SessionBuilder.Builder through its chained setters, then build() picks one
 * private subclass by type and returns it as a SessionInfoProvider. The base constructor copies
 * the builder's values into final fields and rejects a missing feature set, app preferences or
 * user preferences. Each subclass's createSessionInfo(context) later reads those fields, the user
 * preferences and, for some types, the login state, and feeds them into a SessionConfig.Builder.
 * The shared helpers compute guest-mode support, the three-valued policy flag and the two login
 * checks.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import capability.CapabilityResolver;
import capability.PermissionBean;
import capability.ScreenBean;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.policy.PolicyBody;
import com.galsario.remote.utils.DeviceUtils;

import java.util.UUID;

import androidx.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for every concrete type. Its constructor is private, so only the nested subclasses below
 * can extend it, and instances come only from Builder.build().
 */
abstract public class SessionBuilder implements SessionInfoProvider {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * In every feature lookup below, selects between the SOS check isSosEnabled(id) and the
     * business_team check isEnabled, with a different id on each side.
     */
    protected final boolean sos;
    protected final String displayName;
    /**
     * Passed straight to setVideoEnabled and, negated, to setClosedFlag by every subclass, so
     * those two config values are always opposite.
     */
    protected final boolean offline;
    /**
     * Forwarded to setQuality by every subclass; it is 0 unless the builder set it.
     */
    protected final int strategy;
    protected final AppPreferences appPrefs;
    protected final UserPrefs userPrefs;
    /**
     * May be null; getTeamPolicyValue passes a null policy value to the preference getter in that
     * case.
     */
    protected final PolicyBody policy;
    protected final FeatureSet feature;

    /**
     * All three conditions must hold: API level 24 (N) or newer, a large screen or DeX mode, and
     * guest mode enabled in app preferences. The SDK test comes first, so on older devices the
     * DeviceUtils calls are not made.
     */
    protected boolean isSupportedOnDevice(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (DeviceUtils.hasLargeScreen(context) || DeviceUtils.isDexMode(context)) && appPrefs.isGuestModeEnabled();
    }

    // 2 when the feature is off, otherwise 1/0 from the user setting resolved against the policy
    protected int getTeamPolicyValue() {
        // Starts at 0 and is only raised when the feature for this flag is on.
        int value = 0;
        if (sos ? feature.isSosEnabled(52) : feature.isEnabled("business_team", 51, false)) {
            // The policy's value for the current sos mode is handed to the preference getter (the
            // QUIC preference for SOS, the custom flag otherwise); with no policy, or no value in
            // it, null is passed instead.
            final Boolean policyValue = (policy != null && policy.value != null) ? policy.value.getValue(sos) : null;
            final Boolean rawValue = sos ? userPrefs.getQuicEnabled(policyValue) : userPrefs.getCustomFlag(policyValue);
            // Only Boolean.TRUE yields 1; null and false both keep the initial 0. Example: feature
            // on, preference returns false, result 0.
            value = rawValue == null ? value : (rawValue ? 1 : value);
        } else {
            return 2;
        }
        return value;
    }

    /**
     * True only when the logged-in user is marked verified by 2FA. A missing AppContext or missing
     * login info gives false, and Boolean.TRUE.equals treats a null flag as false.
     */
    protected boolean is2FaVerified(final Context context) {
        AppContext appCtrl = AppContext.AppLocator.resolve(context);
        if (appCtrl == null) {
            return false;
        }
        LoginManager2 info = appCtrl.getLoginInfo();
        if (info == null) {
            return false;
        }
        FulongVerifyJson.FulongUserJson json = info.getUser();
        return Boolean.TRUE.equals(json.getVerifiedBy2Fa());
    }

    /**
     * Same lookup chain as is2FaVerified, but true only when the user's auth method equals 2; a
     * null or any other method gives false.
     */
    protected boolean hasSecondAuthMethod(final Context context) {
        AppContext appCtrl = AppContext.AppLocator.resolve(context);
        if (appCtrl == null) {
            return false;
        }
        LoginManager2 info = appCtrl.getLoginInfo();
        if (info == null) {
            return false;
        }
        FulongVerifyJson.FulongUserJson json = info.getUser();
        return Integer.valueOf(2).equals(json.getAuthMethod());
    }

    /**
     * Copies every builder value before validating, so a failed check throws
     * IllegalArgumentException out of build() and no provider is returned. The policy and display
     * name are not checked and may be null.
     */
    private SessionBuilder(Builder builder) {

        this.feature = builder.feature;
        this.appPrefs = builder.appPrefs;
        this.userPrefs = builder.userPrefs;
        this.policy = builder.policy;
        this.offline = builder.offline;
        this.sos = builder.sos;
        this.displayName = builder.displayName;
        this.strategy = builder.strategy;

        if (feature == null) {
            throw new IllegalArgumentException("UserFeature should not be null");
        }

        if (appPrefs == null) {
            throw new IllegalArgumentException("AppPrefs should not be null");
        }

        if (userPrefs == null) {
            throw new IllegalArgumentException("UserPrefs should not be null");
        }
    }

    /**
     * Collects the inputs for one session. The type is fixed at construction, and the setters can
     * be called in any order because validation waits until build().
     */
    public static class Builder {
        private final int sessionType;

        private boolean offline;
        private boolean sos;
        private String displayName;
        /**
         * Default used when setStrategy is never called; the booleans default to false and the
         * references to null.
         */
        private int strategy = 0;
        private AppPreferences appPrefs;
        private UserPrefs userPrefs;
        private PolicyBody policy;
        private FeatureSet feature;

        public Builder(int sessionType) {
            this.sessionType = sessionType;
        }

        /**
         * Each call returns a new provider holding the builder's current values, so later setter
         * calls do not change providers already built.
         */
        @SuppressLint("SwitchIntDef")
        public SessionInfoProvider build() {
            switch (sessionType) {
                case 3: {
                    return new FileSessionBuilder(this);
                }

                // Types 0 and 6 share one builder, which sets color depth 0 for both.
                case 0:
                case 6: {
                    return new RemoteSessionBuilder(this);
                }

                case 2: {
                    return new Type2SessionBuilder(this);
                }

                case 4: {
                    return new Type4SessionBuilder(this);
                }

                case 10: {
                    return new Type10SessionBuilder(this);
                }

                case 11:
                    return new TeamSessionBuilder(this);

                case 8: {
                    return new RandomIdSessionBuilder(this);
                }

                // Any other type code, including negative ones, fails here rather than returning
                // null.
                default:
                    throw new IllegalArgumentException("Unsupport sessionType:" + sessionType);
            }
        }

        public Builder setSos(boolean sos) {
            this.sos = sos;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setFeature(FeatureSet feature) {
            this.feature = feature;
            return this;
        }

        public Builder setOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        public Builder setPolicy(PolicyBody policy) {
            this.policy = policy;
            return this;
        }

        public Builder setAppPrefs(AppPreferences prefs) {
            this.appPrefs = prefs;
            return this;
        }

        public Builder setStrategy(int strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setUserPrefs(UserPrefs userPrefs) {
            this.userPrefs = userPrefs;
            return this;
        }
    }


    /**
     * Builds the fullest configuration: capability checks, team admin retry count, quality,
     * reverse mode and several feature-gated options.
     */
    private static class RemoteSessionBuilder extends SessionBuilder {

        private RemoteSessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {

            // The resolver is built from the feature set with the sos mode and no restriction. The
            // screen and permission beans may be null, which the checks below treat as disabled.
            final CapabilityResolver resolver = new CapabilityResolver(feature)
                    .setSos(sos)
                    .setRestricted(false);
            final ScreenBean screen = resolver.getScreen();
            final PermissionBean perm = resolver.getPermission();

            final boolean keepAwake = false;
            final boolean isScreenEnabled = (screen != null && screen.isEnabled(0));
            final boolean isResolutionV2 = (perm != null && perm.isEnabled(2));
            final boolean isTeam = feature.isEnabled("business_team", 26, false);
            final boolean isTeamAdmin = userPrefs.isTeamAdmin(sos);
            final boolean isSosClip = userPrefs.isSosClip();
            final boolean isINGame = userPrefs.isInGame();
            final int quality = ScreenBean.resolveQuality(userPrefs.getQuality());

            // Non-admins get 0. Admins get 3 only when permission 2 is enabled and SOS clipping is
            // set, otherwise 1. Example: admin, permission enabled, isSosClip false gives 1.
            final int clip;
            if (isTeamAdmin) {
                if (isResolutionV2 && isSosClip) {
                    clip = 3;
                } else {
                    clip = 1;
                }
            } else {
                clip = 0;
            }
            // Bandwidth takes the resolved preference quality only when screen capability 0 is
            // enabled; otherwise it is 0.
            final int bestQuality = isScreenEnabled ? quality : 0;

            // Reverse mode needs both business_team feature 26 and the in-game preference; the
            // file and team types use the same rule.
            boolean supportSosReverse = false;
            if (isTeam && isINGame) {
                supportSosReverse = true;
            }
            // SOS sessions are always full screen.
            final boolean forceFullScreen = sos ? true : false;
            final boolean reverse = supportSosReverse;
            // Each of these picks the SOS feature id when sos is set and the business_team id
            // otherwise, with false as the default.
            final boolean encrypted = sos ? feature.isSosEnabled(35) : feature.isEnabled("business_team", 34, false);
            final boolean lockOnExit = sos ? feature.isSosEnabled(41) : feature.isEnabled("business_team", 40, false);
            final boolean record = sos ? feature.isSosEnabled(13) : feature.isEnabled("business_team", 9, false);
            // SOS sessions count touch as enabled regardless of features; because setTouchMode
            // receives !touch, SOS sessions always get touch mode false.
            final boolean touch = sos ? true : feature.isEnabled("business_team", 7, false);
            // Recording is set only when guest mode is supported and the record feature is on, so
            // an unsupported device gets recording false even with the feature enabled.
            final boolean guestMode = isSupportedOnDevice(context);
            // Clipboard sync, compression and auto reconnect are always on for this type, and the
            // quic flag is recomputed from preferences on each call.
            return new SessionConfig.Builder()
                    .setColorDepth(0)
                    .setScaled(keepAwake)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setLowLatencyMode(appPrefs.getLowLatencyMode())
                    .setClientVersion(displayName)
                    .setFullScreen(forceFullScreen)
                    .setGuestMode(guestMode)
                    .setRecording(guestMode && record)
                    .setClipboardSync(true)
                    .setRetryCount(clip)
                    .setBandwidth(bestQuality)
                    .setReverse(reverse)
                    .setEncrypted(encrypted)
                    .setLockOnExit(lockOnExit)
                    .setCompressed(true)
                    .setTouchMode(!touch)
                    .setDisplayIndex(50659840)
                    .setAutoReconnect(true)
                    .setQuicFlag(getTeamPolicyValue())
                    .build();
        }
    }

    /**
     * Minimal configuration for type 10: color depth matches the type code, and hardware
     * acceleration follows the login checks.
     */
    private static class Type10SessionBuilder extends SessionBuilder {

        private Type10SessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean guestMode = isSupportedOnDevice(context);
            // Hardware acceleration is on when the user is 2FA verified or uses auth method 2; the
            // second lookup runs only if the first is false.
            return new SessionConfig.Builder()
                    .setColorDepth(10)
                    .setScaled(false)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setQuicFlag(getTeamPolicyValue())
                    .setHardwareAccel(is2FaVerified(context) || hasSecondAuthMethod(context))
                    .build();
        }
    }

    /**
     * Same settings as the type 10 builder except color depth 4.
     */
    private static class Type4SessionBuilder extends SessionBuilder {

        private Type4SessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean guestMode = isSupportedOnDevice(context);
            return new SessionConfig.Builder()
                    .setColorDepth(4)
                    .setScaled(false)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setQuicFlag(getTeamPolicyValue())
                    .setHardwareAccel(is2FaVerified(context) || hasSecondAuthMethod(context))
                    .build();
        }
    }

    /**
     * Like type 4 but with color depth 2; hardware acceleration is never set here.
     */
    private static class Type2SessionBuilder extends SessionBuilder {

        private Type2SessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean guestMode = isSupportedOnDevice(context);
            return new SessionConfig.Builder()
                    .setColorDepth(2)
                    .setScaled(false)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setQuicFlag(getTeamPolicyValue())
                    .build();
        }
    }

    /**
     * File session (type 3): combines the remote type's reverse rule with the login-based hardware
     * acceleration.
     */
    private static class FileSessionBuilder extends SessionBuilder {

        private FileSessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean isTeam = feature.isEnabled("business_team", 26, false);
            final boolean isINGame = userPrefs.isInGame();
            final boolean guestMode = isSupportedOnDevice(context);
            // Constant true, so setScaled always receives false.
            final boolean file = true;
            boolean supportSosReverse = false;
            if (isTeam && isINGame) {
                supportSosReverse = true;
            }
            return new SessionConfig.Builder()
                    .setColorDepth(3)
                    .setScaled(!file)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setReverse(supportSosReverse)
                    .setQuicFlag(getTeamPolicyValue())
                    .setHardwareAccel(is2FaVerified(context) || hasSecondAuthMethod(context))
                    .build();
        }
    }

    /**
     * Type 11: same reverse rule as the file type, but no hardware acceleration setting.
     */
    private static class TeamSessionBuilder extends SessionBuilder {
        private TeamSessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean isTeam = feature.isEnabled("business_team", 26, false);
            final boolean isINGame = userPrefs.isInGame();
            final boolean guestMode = isSupportedOnDevice(context);
            boolean supportSosReverse = false;
            if (isTeam && isINGame) {
                supportSosReverse = true;
            }
            return new SessionConfig.Builder()
                    .setColorDepth(11)
                    .setScaled(false)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setReverse(supportSosReverse)
                    .setQuicFlag(getTeamPolicyValue())
                    .build();
        }
    }

    /**
     * Type 8: the only type that sets a session name.
     */
    private static class RandomIdSessionBuilder extends SessionBuilder {
        private RandomIdSessionBuilder(Builder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public SessionConfig createSessionInfo(@NonNull Context context) {
            final boolean guestMode = isSupportedOnDevice(context);
            // A fresh random UUID is made on each createSessionInfo call, so two configs from the
            // same provider carry different session names.
            return new SessionConfig.Builder()
                    .setColorDepth(8)
                    .setScaled(false)
                    .setVideoEnabled(offline)
                    .setClosedFlag(!offline)
                    .setQuality(strategy)
                    .setClientVersion(displayName)
                    .setGuestMode(guestMode)
                    .setQuicFlag(getTeamPolicyValue())
                    .setSessionName(UUID.randomUUID().toString())
                    .build();
        }
    }
}
