package remotecontrol;

import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;

/** A connect screen's delegate that takes over remote control once the session allows it. */
public interface RemoteControlDelegate extends ConnectorCallback {
    void startRemoteControl(long sessionId);
}
