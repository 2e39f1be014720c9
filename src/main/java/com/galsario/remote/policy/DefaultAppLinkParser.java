/*
 * Parser that tags each link with source type 1 and no handler; source type 1 is what the session,
 * custom-token and add-computer checks in AppLinkChecks require.
 */
package com.galsario.remote.policy;

import com.galsario.remote.applink.AppLinkProvider;

public class DefaultAppLinkParser extends AppLinkParser {
    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public AppLinkProvider.ProviderSource getHandler() {
        return null;
    }
}
