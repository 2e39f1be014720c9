package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;

import java.util.List;

/**
 * Picks the server to connect to among the candidates the cloud or a probe returned.
 */
public interface ServerSelectPolicy {
    ServerBean select(List<ServerBean> servers);
}
