package sessiontracker;

import com.galsario.remote.bean.ProxyInfo;

/** Handed to the connectors and read as settings entry 31: the proxy the session connections go through. */
public interface TrackingSessionHolder {
    ProxyInfo getSessionCount();
}
