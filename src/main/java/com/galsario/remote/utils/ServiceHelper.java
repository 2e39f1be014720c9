package com.galsario.remote.utils;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.repository.TaskRepository;
import com.galsario.remote.session.builder.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live sessions as MainActivity reports them, by local session id, and the lookups the lists
 * make against them: which sessions reach a computer, and what a computer supports.
 */
public final class ServiceHelper {
    private static volatile ServiceHelper instance;

    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Context context;

    private ServiceHelper(Context context) {
        this.context = context;
    }

    public static ServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceHelper.class) {
                if (instance == null) {
                    instance = new ServiceHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** A session that has connected is kept as the account's recent connection to its computer. */
    public void onSessionUpdate(String accountKey, @Nullable Session session) {
        if (session != null) {
            sessions.put(session.sessionId, session);
            if (session.status == Session.SessionStatus.STATUS_SESSION_START && session.serverBean != null
                    && session.serverBean.getMacUid() != null) {
                final RecentRecord record = new RecentRecord(accountKey, session.serverBean.getMacUid(), session.sessionType);
                record.name = session.serverBean.getServerName();
                record.lastConnectTime = System.currentTimeMillis();
                new MacViewModel(new TaskRepository(context)).write(record);
            }
        }
    }

    public void onSessionStop(String accountKey, @Nullable Session session) {
        if (session != null) {
            sessions.remove(session.sessionId);
        }
    }

    /** Forgets every session (the client service has stopped). */
    public void release() {
        sessions.clear();
    }

    /** Key of a computer reached through a cloud session id; other computers go by site name. */
    @NonNull
    public static String toSessionKey(@NonNull String sessionId) {
        return "session:" + sessionId;
    }

    /** Addresses of token connections are stored Base64 encoded (URL safe). */
    public static String decodeAddress(@Nullable String encoded) {
        if (encoded == null) return null;
        try {
            return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    private static boolean matchesKey(@NonNull ServerBean bean, @NonNull String key) {
        final String sessionKey = bean.getSessionKey();
        return (sessionKey != null && key.equals(toSessionKey(sessionKey))) || key.equals(bean.getMacUid());
    }

    private static boolean matchesHost(@NonNull ServerBean bean, @Nullable String host) {
        return host != null && (host.equals(bean.getMacIP()) || host.equals(bean.getMacAddr())
                || host.equals(bean.getMacUid()));
    }

    /** Local session ids of the computer with this key (see toSessionKey). */
    @NonNull
    public List<Long> getSessionIds(@Nullable String key) {
        final List<Long> ids = new ArrayList<>();
        if (key == null) return ids;
        for (Session s : sessions.values()) {
            if (s.serverBean != null && matchesKey(s.serverBean, key)) ids.add(s.sessionId);
        }
        return ids;
    }

    /** Local session ids of this type that reach the host (address, ip or uuid). */
    @NonNull
    public List<Long> findServerIds(@Nullable String host, int type) {
        final List<Long> ids = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.sessionType == type && s.serverBean != null && matchesHost(s.serverBean, host)) ids.add(s.sessionId);
        }
        return ids;
    }

    /** The computer a live session of this type reaches at the address, or null. */
    @Nullable
    public ServerInfo resolveServer(@Nullable String address, int type) {
        for (Session s : sessions.values()) {
            if (s.sessionType == type && s.serverBean != null && matchesHost(s.serverBean, address)) {
                return ServerBeanConverter.toServerInfo(s.serverBean);
            }
        }
        return null;
    }

    /** Whether a live session to the computer reports the feature; false without one. */
    public boolean isFeatureSupported(@Nullable String uuid, int feature) {
        for (Session s : sessions.values()) {
            if (s.serverBean != null && uuid != null && uuid.equals(s.serverBean.getMacUid())
                    && s.serverInfoBean != null && s.serverInfoBean.getFeatOp() != null
                    && s.serverInfoBean.getFeatOp().isSet(feature)) {
                return true;
            }
        }
        return false;
    }
}
