/*
 * Picks one server from a list in a single pass by comparing getCandidateType values. The
 * direction of the comparison is set by setMode.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ServerSelector implements ServerSelectPolicy {
    public static final int MODE_HIGHEST = 1;
    public static final int MODE_LOWEST = 2;
    private int mode = MODE_HIGHEST;

    public void setMode(@SelectMode int mode) {
        this.mode = mode;
    }

    @Override
    public ServerBean select(List<ServerBean> servers) {
        // A null or empty list gives null, and a list with one entry returns that entry.
        if (servers == null || servers.isEmpty()) {
            return null;
        }
        ServerBean selected = servers.get(0);
        if (servers.size() <= 1) {
            return selected;
        }
        for (int i = 1; i < servers.size(); i++) {
            ServerBean target = servers.get(i);
            // MODE_HIGHEST keeps the smaller candidate type and MODE_LOWEST keeps the larger one.
            // The comparisons are strict, so ties keep the earliest entry. Example: types [3, 1,
            // 2] give 1 under MODE_HIGHEST and 3 under MODE_LOWEST. Any other mode value matches
            // no case, so the first server is returned.
            switch (mode) {
                case MODE_HIGHEST:
                    if (selected.getCandidateType() > target.getCandidateType()) {
                        selected = target;
                    }
                    break;
                case MODE_LOWEST:
                    if (selected.getCandidateType() < target.getCandidateType()) {
                        selected = target;
                    }
                    break;
            }
        }
        return selected;
    }

    @Retention(RetentionPolicy.CLASS)
    @interface SelectMode {
    }
}
