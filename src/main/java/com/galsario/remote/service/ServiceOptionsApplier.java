/*
 * Copies user preferences from the application's AppPreferences into a ClientServiceApi as
 * session-manager options. Each option is applied on its own. A timeout string that fails to parse
 * logs an error and skips only that option. Network degradation is applied only where MessageUtils
 * reports support for it, and the retry count only when it is positive.
 */
package com.galsario.remote.service;

import android.content.Context;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.MessageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceOptionsApplier {
    private static final Logger log = LoggerFactory.getLogger("ST-Session");

    public static void applyOptions(Context context, ClientServiceApi service) {
        log.trace("");
        if (service == null) {
            log.warn("service NPE");
            return;
        }
        // The application context must be a RemoteApp; any other type throws ClassCastException.
        AppPreferences prefs = ((RemoteApp) context.getApplicationContext()).getAppPreferences();
        if (MessageUtils.isNetworkDegradationSupported()) {
            // The boolean preference is sent as 1 for on and 0 for off.
            service.setSessionManagerOption(ClientService.ServiceOption.OPT_ENABLE_NETWORK_DEGRADATION, prefs.getNetworkDegradation() ? 1 : 0);
        }
        String background_timeout = prefs.getRunBackground();
        // Integer.parseInt throws NumberFormatException on a non-numeric value such as "abc". The
        // catch also covers anything thrown by setSessionManagerOption.
        try {
            service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT, Integer.parseInt(background_timeout));
        } catch (Exception e) {
            log.error("ParseInt background timeout exception:\n", e);
        }
        String background_timeout_file = prefs.getRunBackgroundFile();
        try {
            service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_FILE, Integer.parseInt(background_timeout_file));
        } catch (Exception e) {
            log.error("ParseInt background filetransfer timeout exception:\n", e);
        }
        String background_timeout_chat = prefs.getRunBackgroundChat();
        try {
            service.setSessionManagerOption(ClientService.ServiceOption.OPT_BACKGROUND_TIMEOUT_CHAT, Integer.parseInt(background_timeout_chat));
        } catch (Exception e) {
            log.error("ParseInt background off-session chat timeout exception:\n", e);
        }
        int quic_timeout = prefs.getRetryCount();
        // A count of zero or less leaves the option at whatever value the service already has.
        if (quic_timeout > 0) {
            service.setSessionManagerOption(ClientService.ServiceOption.OPT_QUIC_TIMEOUT, quic_timeout);
        }
    }

}
