/*
 * Gives a setup task what it reads and writes while running: the Android context, account, server
 * and connection settings, error reporting, the cancel and reconnect flags, the retry count, and
 * the session state that SessionBuilderTask fills in when a task stops.
 */
package com.galsario.remote.session.builder.task;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.builder.SessionBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface TaskContext {
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    int TYPE_7 = 7;

    Context getContext();

    AccountItem getConfig();

    ServerBean getServerBean();
    void setServerBean(ServerBean serverBean);

    /**
     * SessionBuilderTask reads its fullScreen field on every stop without a null check.
     */
    @NonNull SessionConfig getConnectionInfo();

    long getId();

    void onError(SessionBuilder.ConnectError error, String message);
    /**
     * Read by doStop when a task ends; the value decides whether onErrorResult runs.
     */
    SessionBuilder.ConnectError getErrorType();
    void setResultCode(Integer resultCode);

    void setMessage(String message);

    SessionSupplier getNetworkInfo();

    SessionConnectOption getConnectOption();

    Pair<String,String> getServerPair();

    boolean isCanceled();


    void setServerInfo(ServerInfoBean serverInfo);
    /**
     * When true, the end of a task skips onErrorResult.
     */
    boolean isReconnect();

    SessionStateBuilder getSessionState();

    SettingsAccessor getSessionManager();

    int getRetryCount();

    ClientInfoBean getClientInfo();

    void setServerList(List<ServerBean> serversAndFolders);

    /**
     * A marker annotation with no elements, kept only in source, so it is absent from class files
     * and cannot be seen at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
        // RetentionPolicy.SOURCE: 該 Annotation 只保留在原始檔（未編譯之前），
        //    如果有一些 Annotaion 檢查工具，可以用來檢查原始碼
        // RetentionPolicy.CLASS: 預設的 RetentionPolicy ，該 Annotation 會保留在 .class 檔中，
        //    但是在被 JVM 加載的時候，會忽略它
        // RetentionPolicy.RUNTIME: 該 Annotation 會一直保留到進行反射操作的時候
    }
}
