/*
 * Turns a ConnectResource wrapping a ConnectResult into at most one call on a ConnectEventHandler.
 * The resource's status picks the branch first. Within ERROR, the result's code picks the
 * callback, and within SUSPENDING, the result's type does. Each callback gets the same result.data
 * object, so the handler decides what to show. Apart from the logger, the only state is the
 * handler fixed at construction, so results can be fed in one after another.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.utils.AuthInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectResultDispatcher {
    public final Logger logger = LoggerFactory.getLogger("ST-Connector");

    /**
     * Receives every routed event. It is set once in the constructor and is the only object
     * dispatch reports to.
     */
    private final ConnectEventHandler eventHandler;

    public ConnectResultDispatcher(@NonNull ConnectEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * A null resource is ignored, so callers can pass observed values straight through. Each
     * branch returns right after its single handler call, which keeps one status from falling into
     * the next case.
     */
    public void dispatch(@Nullable ConnectResource<ConnectResult> result) {
        if (result == null) {
            return;
        }

        // This logs before routing, so a resource that reaches no handler still leaves a trace
        // line.
        logger.trace("res:{}", result);
        // Any status without a case here leaves the switch with no handler call.
        switch (result.status) {
            case RUNNING:
                eventHandler.onRunning(result.data);
                return;
            case CANCELLED:
                eventHandler.onReset(result.data);
                return;
            case ERROR:
                // For ERROR, the code picks the handler, and every matched case returns. Only
                // codes with no case reach the onConnectFailed call below. For example, code 7
                // calls onTransientError and stops, while code 6 matches nothing and ends in
                // onConnectFailed.
                switch (result.data.code) {
                    case 2:
                        eventHandler.onCancelledWithError(result.data);
                        return;
                    case 3:
                        eventHandler.onError(result.data);
                        return;
                    case 4:
                        eventHandler.onOptionSelected(result.data);
                        return;
                    case 5:
                        eventHandler.onPromptReject(result.data);
                        return;
                    case 7:
                        eventHandler.onTransientError(result.data);
                        return;
                    case 8:
                        eventHandler.onFeatureUnsupported(result.data);
                        return;
                    case 100:
                        eventHandler.onErrorNormal(result.data);
                        return;
                    case 101:
                        eventHandler.onAlertShow(result.data);
                        return;
                    case 102:
                        eventHandler.onErrorPrompt(result.data);
                        return;
                    case 103:
                        eventHandler.onClearedDialog(result.data);
                        return;
                    case 104:
                        eventHandler.onDisconnectedMessage(result.data);
                        return;
                    case 105:
                        eventHandler.onReconnectReady(result.data);
                        return;
                    case 106:
                        eventHandler.onStatusUpdate(result.data);
                        return;
                    case 200:
                        eventHandler.onShowMessage(result.data);
                        return;
                    case 201:
                        eventHandler.onServerUnavailable(result.data);
                        return;
                    case 203:
                        eventHandler.onElevateSuccess(result.data);
                        return;
                    case 204:
                        eventHandler.onRemoteControl(result.data);
                        return;
                    case 205:
                        eventHandler.onRedirect(result.data);
                        return;
                    case 206:
                        eventHandler.onResumeDelegate(result.data);
                        return;
                    case 300:
                        eventHandler.onLockSession(result.data);
                        return;
                    case 401:
                        eventHandler.onStatusMessage(result.data);
                        return;
                }
                // This is the fallback for ERROR codes not listed above, such as 1, 202 or 400.
                eventHandler.onConnectFailed(result.data);
                return;
            case SUCCESS:
                eventHandler.onSuccess(result.data);
                return;
            case SUSPENDING:
                // For SUSPENDING, the type picks the handler. There is no default, so a type
                // outside 1 to 15 returns without any handler call.
                switch (result.data.type) {
                    case 1:
                        eventHandler.onSuspendedPrompt(result.data);
                        return;
                    case 2:
                        eventHandler.onStartSession(result.data);
                        return;
                    case 3:
                        eventHandler.onInitiateSession(result.data);
                        return;
                    case 4:
                        eventHandler.onPauseReady(result.data);
                        return;
                    case 5:
                        eventHandler.onPauseAlternate(result.data);
                        return;
                    case 6:
                        eventHandler.onPauseElevateFail(result.data);
                        return;
                    case 7:
                        eventHandler.onSessionStarted(result.data);
                        return;
                    case 8:
                        eventHandler.onPauseRejectNullPwd(result.data);
                        return;
                    case 9:
                        eventHandler.onServerStatus(result.data);
                        return;
                    case 10:
                        eventHandler.onSecondaryConfirm(result.data);
                        return;
                    case 11:
                        eventHandler.onPermissionsGranted(result.data);
                        return;
                    // Types 12 and 13 share one handler, which tells them apart by result.type.
                    case 12:
                    case 13:
                        eventHandler.onTypedMessage(result.data);
                        return;
                    case 14:
                        // Type 14 depends on whether the AuthInfo built from the server's
                        // getMacForceAuth value is valid. If valid, it goes to onInitiateSession,
                        // which then sees type 14. Otherwise it is handled as a connection
                        // failure.
                        if (AuthInfo.of(result.data.server.getMacForceAuth()).isValid()) {
                            eventHandler.onInitiateSession(result.data);
                        } else {
                            eventHandler.onConnectFailed(result.data);
                        }
                        return;
                    case 15:
                        eventHandler.onUnlocked(result.data);
                        return;
                }
        }
    }
}
