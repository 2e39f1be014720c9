package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters over connection candidates before a handshake probe. Candidate types: 0 the computer
 * itself, 1 LAN address, 2 relay, 3 QUIC.
 */
public final class ServerBeanFilters {
    private ServerBeanFilters() {
    }

    public interface Filter {
        /** Null (or empty) when nothing is left. */
        @Nullable
        List<ServerBean> filter(@Nullable List<ServerBean> list);
    }

    /** Keeps the candidates the predicate accepts. */
    private abstract static class ItemFilter implements Filter {
        abstract boolean accept(ServerBean bean);

        @Nullable
        @Override
        public List<ServerBean> filter(@Nullable List<ServerBean> list) {
            if (list == null) {
                return null;
            }
            final List<ServerBean> out = new ArrayList<>();
            for (ServerBean bean : list) {
                if (accept(bean)) {
                    out.add(bean);
                }
            }
            return out;
        }
    }

    /** Drops nulls and candidates without a port. */
    public static class ValidityFilter extends ItemFilter {
        @Override
        boolean accept(ServerBean bean) {
            return bean != null && bean.getMacPort() > 0;
        }
    }

    /** Keeps the first of candidates with the same address, IP, port and type. */
    public static class DuplicateFilter implements Filter {
        @Nullable
        @Override
        public List<ServerBean> filter(@Nullable List<ServerBean> list) {
            if (list == null) {
                return null;
            }
            final List<ServerBean> out = new ArrayList<>();
            for (ServerBean bean : list) {
                boolean seen = false;
                for (ServerBean kept : out) {
                    if (kept.getCandidateType() == bean.getCandidateType() && kept.isSameAddr(bean)
                            && kept.isSameIp(bean) && kept.isSamePort(bean)) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    out.add(bean);
                }
            }
            return out;
        }
    }

    /** Drops candidates with neither a host name nor an IP. */
    public static class AddressFilter extends ItemFilter {
        @Override
        boolean accept(ServerBean bean) {
            return !TextUtils.isEmpty(bean.getMacAddr()) || !TextUtils.isEmpty(bean.getMacIP());
        }
    }

    /** Drops relay candidates whose IP is a loopback or private (site-local) address. */
    public static class NoLocalRelayFilter extends ItemFilter {
        @Override
        boolean accept(ServerBean bean) {
            return bean.getCandidateType() != 2 || !isLocalIp(bean.getMacIP());
        }
    }

    /** Drops LAN candidates. */
    public static class NoLanFilter extends ItemFilter {
        @Override
        boolean accept(ServerBean bean) {
            return bean.getCandidateType() != 1;
        }
    }

    /** Drops relay and QUIC candidates. */
    public static class NoRelayFilter extends ItemFilter {
        @Override
        boolean accept(ServerBean bean) {
            return bean.getCandidateType() != 2 && bean.getCandidateType() != 3;
        }
    }

    /** Applies the filters in order; null when the list ends up empty. */
    public static class CompositeFilter implements Filter {
        private final Filter[] filters;

        public CompositeFilter(Filter[] filters) {
            this.filters = filters;
        }

        @Nullable
        @Override
        public List<ServerBean> filter(@Nullable List<ServerBean> list) {
            List<ServerBean> out = list;
            for (Filter f : filters) {
                out = f.filter(out);
                if (out == null || out.isEmpty()) {
                    return null;
                }
            }
            return out;
        }
    }

    /** Only literal IPs are checked; host names are never resolved here. */
    static boolean isLocalIp(@Nullable String ip) {
        if (TextUtils.isEmpty(ip) || !(ip.indexOf(':') >= 0 || ip.matches("[0-9.]+"))) {
            return false;
        }
        try {
            final InetAddress address = InetAddress.getByName(ip);
            return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }
}
