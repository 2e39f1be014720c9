package com.galsario.remote.fulong;

import com.galsario.fulong.auth.AccessTokenManager;
import com.galsario.fulong.auth.AuthManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for screens that react to one auth event: each event is logged, subclasses override the
 * ones they need.
 */
public class LoginCallbackAdapter implements AuthManager.LoginListener, AccessTokenManager.Listener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Auth");

    @Override
    public void onLoginSuccess() {
        LOG.trace("login success");
    }

    @Override
    public void onTokenRenewed() {
        LOG.trace("token renewed");
    }

    @Override
    public void onVerifyFailed(String action, int error) {
        LOG.warn("verify failed, action:{}, error:{}", action, error);
    }
}
