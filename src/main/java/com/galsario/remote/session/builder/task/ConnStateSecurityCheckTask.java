/*
 * Decides whether a session may proceed with the credentials it has. It builds a SecurityChecker
 * from context values and runs it against the account data on the server bean. execute first may
 * fill the account from the saved AccountItem and split a local-account prefix off the account. It
 * then works out whether OSC can be skipped and writes that to the connect options. A check error
 * or an unknown checker type ends the task with doStop(context, false).
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.BitSetUtils;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.builder.SessionBuilder.ConnectError;
import com.galsario.remote.utils.AuthInfo;
import com.galsario.remote.utils.BitFlagParser;
import com.galsario.remote.utils.StringUtils;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateSecurityCheckTask extends SessionBuilderTask {
    private final static Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateSecurityCheckTask(@NonNull SessionBuilderTask.TaskListener listener) {
        super(listener);
    }

    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());


        logger.trace("-");
    }

    /**
     * Collects the flags a checker needs. The setters may be called in any order, but build() must
     * come last because BaseChecker copies the values when constructed. Unset fields stay false or
     * null.
     */
    @Keep
    public static class CheckerBuilder {
        private final int type;

        public CheckerBuilder(int type) {
            this.type = type;
        }

        @SuppressLint("SwitchIntDef")
        public SecurityChecker build() throws IllegalArgumentException {
            // create security checker by input params
            switch (type) {
                case 0:
                    return new FullChecker(this);
                case 2:
                    // do not check
                    return new NoCheckChecker(this);
                case 3:
                case 11:
                    return new PassiveChecker(this);
                case 4:
                    return new OscAuthChecker(this);
                case 8:
                    // do not check
                    return new NoneChecker(this);
                case 10:
                    return new OscChecker(this);
                default:
                    throw new IllegalArgumentException("Unsupport session type:" + type);
            }
        }

        public CheckerBuilder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        private int sessionType;

        public CheckerBuilder setNeedOsc(boolean needOsc) {
            this.needOsc = needOsc;
            return this;
        }

        private boolean needOsc;

        public CheckerBuilder setNeedPwd(boolean needPwd) {
            this.needPwd = needPwd;
            return this;
        }

        private boolean needPwd;

        /**
         * This stores into needPassword; setAdmin is the setter that fills needAuth.
         */
        public CheckerBuilder setNeedAuth(boolean needAuth) {
            this.needPassword = needAuth;
            return this;
        }

        private boolean needPassword;

        public CheckerBuilder setAsAdmin(Integer asAdmin) {
            this.asAdmin = asAdmin;
            return this;
        }

        private Integer asAdmin;

        public CheckerBuilder setPassive(boolean passive) {
            this.passive = passive;
            return this;
        }

        private boolean passive;

        public CheckerBuilder setSkipOsc(boolean skipOsc) {
            this.skipOsc = skipOsc;
            return this;
        }

        private boolean skipOsc;

        public CheckerBuilder setRdp(boolean arg) {
            rdp = arg;
            return this;
        }

        private boolean rdp;

        public CheckerBuilder setMatch(boolean arg) {
            match = arg;
            return this;
        }

        private boolean match;

        public CheckerBuilder setAdmin(boolean arg) {
            needAuth = arg;
            return this;
        }

        private boolean needAuth;

        public CheckerBuilder setSecure(boolean arg) {
            secure = arg;
            return this;
        }

        private boolean secure;
    }

    private static class FullChecker extends BaseChecker {
        private FullChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            final boolean pwdEmpty = StringUtils.isEmpty(params.account);
            final boolean oscEmpty = StringUtils.isEmpty(params.osc);
            final boolean userEmpty = StringUtils.isEmpty(params.userName);

            // First gate, applied when skipOsc is set, passive is unset and needAuth is set. A
            // null asAdmin fails at once with ERROR_AUTH_NO_AS_ADMIN. asAdmin 1 fails with
            // ERROR_AUTH_NEED_OSC when account and osc are both empty. Any other value falls
            // through.
            if (skipOsc && !passive && needAuth) {
                if (asAdmin == null) {
                    return ConnectError.ERROR_AUTH_NO_AS_ADMIN;
                } else if (asAdmin == 1) {
                    if (pwdEmpty && oscEmpty) {
                        return ConnectError.ERROR_AUTH_NEED_OSC;
                    }
                }
            }

            // The AuthInfo branch runs unless needPassword and needAuth are set with passive
            // unset. In that all-set case, for example with account and osc both empty, the result
            // is ERROR_AUTH_NEED_OSC.
            if (!needPassword || passive || !needAuth) {
                if (authInfo.isOscRequired()) {
                    // With match set, only the user name is checked. Otherwise account and osc are
                    // checked, and only under needPwd can a passive RDP session give
                    // ERROR_AUTH_PASSIVE_RDP instead.
                    if (match) {
                        if (userEmpty) {
                            return authInfo.isPassiveRdp() ? ConnectError.ERROR_AUTH_PASSIVE_RDP : ConnectError.ERROR_AUTH_NEED_OSC;
                        }
                    } else {
                        if (needPwd) {
                            if (pwdEmpty && oscEmpty) {
                                return authInfo.isPassiveRdp() ? ConnectError.ERROR_AUTH_PASSIVE_RDP : ConnectError.ERROR_AUTH_NEED_OSC;
                            }
                        } else {
                            if (pwdEmpty && oscEmpty) {
                                return ConnectError.ERROR_AUTH_NEED_OSC;
                            }
                        }
                    }
                } else {
                    // Without an OSC requirement, only a required password with a null token
                    // fails; an empty token array passes.
                    if (authInfo.isPasswordRequired() && params.token == null) {
                        return ConnectError.ERROR_AUTH_EMPTY_PWD;
                    }
                }
            } else if (pwdEmpty && oscEmpty) {
                // password needed but account and osc are empty
                return ConnectError.ERROR_AUTH_NEED_OSC;
            }

            return ConnectError.ERROR_NONE;
        }
    }

    private static class PassiveChecker extends BaseChecker {
        private PassiveChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            // Any of secure, needOsc or rdp passes without reading the params. Otherwise the check
            // fails only when account and osc are both empty by StringUtils.isEmpty.
            if (secure || needOsc || rdp) {
                return ConnectError.ERROR_NONE;
            } else {
                final boolean accountEmpty = StringUtils.isEmpty(params.account);
                final boolean oscEmpty = StringUtils.isEmpty(params.osc);

                return (accountEmpty && oscEmpty) ? ConnectError.ERROR_AUTH_NEED_OSC : ConnectError.ERROR_NONE;
            }
        }

    }

    private static class OscChecker extends BaseChecker {
        private OscChecker(CheckerBuilder checkerBuilder) {
            super(checkerBuilder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            // Fails only when secure and needOsc are both false and account and osc are both
            // empty.
            if (!secure && !needOsc && StringUtils.isEmpty(params.account) && StringUtils.isEmpty(params.osc)) {
                return ConnectError.ERROR_AUTH_NEED_OSC;
            }

            return ConnectError.ERROR_NONE;
        }
    }

    private static class OscAuthChecker extends BaseChecker {
        private OscAuthChecker(CheckerBuilder checkerBuilder) {
            super(checkerBuilder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            // Same rule as OscChecker: either flag, or a non-empty account or osc, is enough to
            // pass.
            if (!secure && !needOsc && StringUtils.isEmpty(params.account) && StringUtils.isEmpty(params.osc)) {
                return ConnectError.ERROR_AUTH_NEED_OSC;
            }

            return ConnectError.ERROR_NONE;
        }
    }

    private static class NoCheckChecker extends BaseChecker {
        private NoCheckChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            // Returns ERROR_NONE for any flags and params.
            return ConnectError.ERROR_NONE;
        }
    }

    private static class NoneChecker extends BaseChecker {
        public NoneChecker(CheckerBuilder builder) {
            super(builder);
        }

        @NonNull
        @Override
        public ConnectError check(@NonNull CheckParams params) {
            return ConnectError.ERROR_NONE;
        }
    }

    /**
     * Copies the builder values once and derives authInfo from the builder's session type through
     * AuthInfo.of, so subclasses read only these fields.
     */
    private abstract static class BaseChecker implements SecurityChecker {
        protected final boolean needAuth;
        protected final boolean needPassword;
        protected final boolean secure;
        protected final boolean passive;
        protected final boolean rdp;
        protected final boolean needPwd;
        protected final AuthInfo authInfo;
        protected Integer asAdmin;
        protected final boolean needOsc;
        protected final boolean match;
        protected final boolean skipOsc;

        private BaseChecker(CheckerBuilder builder) {
            this.needAuth = builder.needAuth;
            this.needPassword = builder.needPassword;
            this.passive = builder.passive;
            this.authInfo = AuthInfo.of(builder.sessionType);
            this.needOsc = builder.needOsc;
            this.match = builder.match;
            this.needPwd = builder.needPwd;
            this.asAdmin = builder.asAdmin;
            this.skipOsc = builder.skipOsc;
            this.secure = builder.secure;
            this.rdp = builder.rdp;
        }
    }

    @Keep
    public interface SecurityChecker {
        @NonNull
        ConnectError check(@NonNull CheckParams params);

        /**
         * Created only through CheckParamsBuilder, since the constructor is private; a setter that
         * is never called leaves its field null.
         */
        class CheckParams {
            private final String account;
            private final String userName;
            private final String osc;
            private final byte[] token;

            private CheckParams(CheckParamsBuilder builder) {
                this.account = builder.account;
                this.userName = builder.userName;
                this.osc = builder.osc;
                this.token = builder.token;
            }

            public static class CheckParamsBuilder {
                private String account;
                private String userName;
                private String osc;
                private byte[] token;

                public CheckParams build() {
                    return new CheckParams(
                            this
                    );
                }

                public CheckParamsBuilder setAccount(String account) {
                    this.account = account;
                    return this;
                }

                public CheckParamsBuilder setOsc(String osc) {
                    this.osc = osc;
                    return this;
                }

                public CheckParamsBuilder setUserName(String userName) {
                    this.userName = userName;
                    return this;
                }

                public CheckParamsBuilder setToken(byte[] token) {
                    this.token = token;
                    return this;
                }
            }
        }
    }

    @Override
    public void execute(TaskContext context) {
        logger.trace("");
        doStart(context);
        final ServerBean serverBean = context.getServerBean();
        final SessionConfig connectionInfo = context.getConnectionInfo();
        final AccountItem accountItem = context.getConfig();

        // When bit 1 of the server-URI flags is set, a remembered account sets both account fields
        // from accountId and displayName. A trial account sets only the account.
        BitSet bitSet = BitFlagParser.parse(serverBean.getServerUri());
        if (BitSetUtils.getBitOrDefault(bitSet, 1, false)) {
            if (accountItem.isRemembered()) {
                serverBean.setMacOsAcct(accountItem.accountId).setMacOsPwd(accountItem.displayName);
            } else if (accountItem.isTrial) {
                serverBean.setMacOsAcct(accountItem.accountId);
            }
        }

        final String filterAccount;
        if (!StringUtils.isEmpty(serverBean.getMacOsAcct()) && serverBean.getMacOsAcct().startsWith(".\\")
                && (serverBean.isRdpMode() || serverBean.getMacServerType() == 5)) {
            filterAccount = serverBean.getMacOsAcct().substring(2);
        } else {
            filterAccount = serverBean.getMacOsAcct();
        }
        final String osc;
        if (!StringUtils.isEmpty(serverBean.getMacOsAcct()) && serverBean.getMacOsAcct().startsWith(".\\")
                && (serverBean.isRdpMode() || serverBean.getMacServerType() == 5)) {
            osc = ".\\";
        } else {
            osc = serverBean.getMacOsDomain();
        }
        // The userName slot is filled from getMacOsPwd and the token from getSessionData.
        final SecurityChecker.CheckParams checkParams =
                new SecurityChecker.CheckParams.CheckParamsBuilder()
                        .setAccount(filterAccount)
                        .setOsc(osc)
                        .setUserName(serverBean.getMacOsPwd())
                        .setToken(serverBean.getSessionData())
                        .build();

        SessionConnectOption.Builder options = context.getConnectOption().toBuilder();
        boolean policyEnable = PolicyManager.getInstance().isFeatureAllowed(98);
        boolean srsSupportOsc = serverBean.hasFeature(177);
        boolean isRmm = CategoryUtils.isRmm(serverBean.getCategory());

        final boolean sessionFlagNoAuth;
        // When policy feature 98 is allowed, the no-auth flag is bit 36 of the session-key flags;
        // otherwise it comes from AuthInfo for the force-auth value.
        if (policyEnable) {
            bitSet = BitFlagParser.parse(serverBean.getSessionKey());
            sessionFlagNoAuth = SessionFlags.get(bitSet, 36, false);
        } else {
            AuthInfo authInfo = AuthInfo.of(serverBean.getMacForceAuth());
            sessionFlagNoAuth = authInfo.isNoAuth();
        }
        // skipOsc needs server feature 177 and no no-auth flag, and outside RMM also guest mode.
        // For example, RMM with feature 177 and no-auth false gives true even when guestMode is
        // false.
        boolean skipOsc = srsSupportOsc && connectionInfo.guestMode && !sessionFlagNoAuth;
        if (isRmm) {
            skipOsc = srsSupportOsc && !sessionFlagNoAuth;
        }
        logger.trace("skipOsc:{}, isRMM:{}，isSRSSupportManagerOSC：{}", skipOsc, isRmm, srsSupportOsc);

        options.setOscSkip(skipOsc);
        try {
            // The server URI is parsed again because bitSet may now hold the session-key flags;
            // here bit 0 sets passive.
            bitSet = BitFlagParser.parse(serverBean.getServerUri());
            // colorDepth is the type code passed to build(), connectTimeout fills asAdmin, and
            // skipOsc becomes the secure flag.
            final CheckerBuilder checkerBuilder = new CheckerBuilder(connectionInfo.colorDepth)
                    .setSessionType(serverBean.getMacForceAuth())
                    .setNeedOsc(serverBean.isNewServerType())
                    .setNeedAuth(connectionInfo.inputEnabled && connectionInfo.clipboardEnabled)
                    .setAdmin(5 == serverBean.getMacServerType())
                    .setMatch(14 == serverBean.getMacServerType())
                    .setNeedPwd(11 == serverBean.getMacServerType())
                    .setPassive(BitSetUtils.getBitOrDefault(bitSet, 0, false))
                    .setSkipOsc(serverBean.isTunnelCategory())
                    .setRdp(serverBean.isDenied())
                    .setAsAdmin(connectionInfo.connectTimeout)
                    .setSecure(skipOsc);

            ConnectError result = checkerBuilder.build().check(checkParams);
            // A null result counts as success; any other error is passed to onError before the
            // failed stop.
            if (result != null && ConnectError.ERROR_NONE != result) {
                context.onError(result, null);
                doStop(context, false);
            } else {
                doStop(context, true);
            }
        } catch (IllegalArgumentException ex) {
            logger.warn("ConnStateSecurityCheck CheckerBuilder validate exception:\n", ex);
            doStop(context, false);
        }
    }

    @Override
    public String getName() {
        return "ConnStateSecurityCheck";
    }


}
