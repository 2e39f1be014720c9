package autoconnect;

import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;

/** A connect screen's delegate that reconnects by itself after a rejected password or elevation. */
public interface AutoConnectDelegate extends ConnectorCallback {
}
