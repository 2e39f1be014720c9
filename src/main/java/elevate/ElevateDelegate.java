package elevate;

import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;

/** A connect screen's delegate that asks for elevated rights and reports when they are granted. */
public interface ElevateDelegate extends ConnectorCallback {
    void showElevateSuccess(long sessionId);
}
