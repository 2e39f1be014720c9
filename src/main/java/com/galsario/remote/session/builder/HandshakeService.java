/*
 * Contract for probing candidate servers, with a bit mask that excludes kinds of candidates before
 * probing.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface HandshakeService {

    int FLAG_NONE = 0;
    /**
     * Each flag is a single bit (NO_LAN 1, NO_RELAY 2, NO_LOCAL_RELAY 4), so flags combine with
     * bitwise OR.
     */
    int FLAG_NO_LAN = 0b1;
    int FLAG_NO_RELAY = FLAG_NO_LAN << 1;
    int FLAG_NO_LOCAL_RELAY = FLAG_NO_RELAY << 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HandshakeFlag {

    }

    void setFlags(int flag);

    com.galsario.remote.discovery.Discovery.ProbeError getResult();

    List<ServerBean> probeArray(@NonNull ServerBean[] list, int timeoutSec, int intervalSec) throws InterruptedException;

    List<ServerBean> probeList(@NonNull List<ServerBean> list, int timeoutSec, int intervalSec) throws InterruptedException;

    void stop();
}
