/*
 * Checks which ConnectEventHandler method ConnectResultDispatcher calls for each connect resource.
 * The handler is a dynamic proxy that records only method names, so the tests see the choice of
 * handler and nothing of its arguments. Status picks the branch. Within failed and action-required
 * results the error code picks the method, and for one code the server's auth flag does too.
 */
package com.galsario.remote.session.connector.mvvm.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.utils.AuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class ConnectResultDispatcherTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Every call on the proxy appends the method's name, and the boolean from add is what the
     * proxy returns.
     */
    private final ConnectResultDispatcher dispatcher = new ConnectResultDispatcher((ConnectEventHandler) Proxy.newProxyInstance(
            ConnectEventHandler.class.getClassLoader(), new Class<?>[]{ConnectEventHandler.class},
            (proxy, method, args) -> calls.add(method.getName())));
    private final SessionConfig config = new SessionConfig.Builder().build();

    @Test
    public void statusAndErrorCodePickTheHandler() {
        final ServerBean server = new ServerBean();
        dispatcher.dispatch(ConnectResource.started(ConnectResult.started(1L, server, config)));
        dispatcher.dispatch(ConnectResource.failed(ConnectResult.failedWithExtra(1L, server, config, 105, "busy", "uuid")));
        dispatcher.dispatch(ConnectResource.failed(ConnectResult.failed(1L, server, config, 999, "new code")));
        dispatcher.dispatch(ConnectResource.stopped(ConnectResult.stopped(1L, server, config)));
        dispatcher.dispatch(ConnectResource.finished(ConnectResult.finished(1L, server, config, null)));
        dispatcher.dispatch(null);
        // Failure 105 with an extra goes to onReconnectReady, other failures go to
        // onConnectFailed, and a null resource adds no call.
        assertEquals(List.of("onRunning", "onReconnectReady", "onConnectFailed", "onReset", "onSuccess"), calls);
    }

    @Test
    public void lockedAccountOffersTheLoginOnlyWhenTheServerAllowsIt() {
        final ServerBean allowed = new ServerBean().setMacForceAuth(AuthInfo.FLAG_OSC);
        final ServerBean refused = new ServerBean().setMacForceAuth(0);
        dispatcher.dispatch(ConnectResource.actionRequired(ConnectResult.actionRequired(1L, allowed, config, 14, null)));
        dispatcher.dispatch(ConnectResource.actionRequired(ConnectResult.actionRequired(1L, refused, config, 14, null)));
        dispatcher.dispatch(ConnectResource.actionRequired(ConnectResult.actionRequired(1L, refused, config, 2, null)));
        dispatcher.dispatch(ConnectResource.actionRequired(ConnectResult.actionRequired(1L, refused, config, 99, null)));
        // Code 14 goes to onInitiateSession only when macForceAuth has FLAG_OSC and otherwise
        // counts as a failure; code 2 goes to onStartSession, and code 99 adds no call.
        assertEquals(List.of("onInitiateSession", "onConnectFailed", "onStartSession"), calls);
    }
}
