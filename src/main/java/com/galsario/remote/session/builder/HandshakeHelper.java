/*
 * Runs a timed handshake probe over candidate servers and returns whatever the strategy chosen at
 * construction picks from them. probeList builds a chain of filters from the current flags,
 * narrows the candidates with it, and hands the result to probeArray. probeArray arms the strategy
 * with a timeout, starts the native asynchronous handshake and then blocks in strategy.await.
 * Meanwhile the probe callback feeds each found server into that same strategy and stops it when
 * probing finishes or is cancelled. The callback also records failures of candidates whose
 * candidate type is 2, so that getResult can report them; stop halts both the native handshake and
 * the strategy.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanFilters;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandshakeHelper implements HandshakeService {
    private static final Logger log = LoggerFactory.getLogger("ST-Handshake");

    /**
     * Starts as "exclude local relay candidates". setFlags replaces the whole mask, and only later
     * probeList calls read it.
     */
    private int flags = FLAG_NO_LOCAL_RELAY;

    /**
     * Holds the most recent failure reported for a candidate of type 2. probeArray resets it to
     * null at the start of each run, and getResult returns it.
     */
    private com.galsario.remote.discovery.Discovery.ProbeError lastError;

    /**
     * Turns an integer type into a new strategy: 0 gives LocalFirstStrategy with 2000 and 1 gives
     * LocalFirstStrategy with -1. 2 gives relay-first, 3 gives first-response and 4 gives
     * collect-all. Any other value logs a warning and returns null.
     */
    private static class DefaultStrategyFactory implements HandshakeStrategies.StrategyFactory {
        private final Logger log = LoggerFactory.getLogger("ST-Handshake");
        private final int strategyType;

        public DefaultStrategyFactory(int strategyType) {
            this.strategyType = strategyType;
        }

        @Override
        public HandshakeStrategies.Strategy createStrategy() {
            switch (strategyType) {
                case 0:
                    return new HandshakeStrategies.LocalFirstStrategy(2000);
                case 1:
                    return new HandshakeStrategies.LocalFirstStrategy(-1);
                case 2:
                    return new HandshakeStrategies.RelayFirstStrategy();
                case 3:
                    return new HandshakeStrategies.FirstResponseStrategy();
                case 4:
                    return new HandshakeStrategies.CollectAllStrategy();
                default:
                    log.warn("Unknown strategy:{}", strategyType);
                    break;
            }
            return null;
        }
    }

    private final HandshakeStrategies.StrategyFactory strategyFactory;

    /**
     * Built once in the constructor and shared by every probeArray call and by the probe callback,
     * so each run restarts the same instance.
     */
    private final HandshakeStrategies.Strategy strategy;

    @NonNull
    private final ProbeHelperJni probeHelper;

    private static final boolean enabled = true;

    /**
     * Receives events from the native probe helper and passes them on to the strategy that
     * probeArray is waiting on.
     */
    private final ProbeHelperJni.ProbeCallback probeCallback = new ProbeHelperJni.ProbeCallback() {

        @Override
        public void onProbeFound(ServerBean serverBean) {
            // Null results are dropped, so the strategy is only ever offered real servers.
            if (serverBean == null) return;
            strategy.offer(serverBean);
        }

        @Override
        public void onStateChanged(ProbeHelperJni.ProbeState state) {
            log.trace("state:{}", state);
            // Only finish and cancel end the strategy; every other state is just traced.
            switch (state) {
                case PROBE_FINISH:
                case PROBE_CANCEL:
                    strategy.stop();
                    break;
            }
        }

        @Override
        public void onProbeFailed(ServerBean serverBean, com.galsario.remote.discovery.Discovery.ProbeError error) {
            log.warn("<[{}][{}]:{}> probe failed --> error:{}", serverBean.getMacAddr(), serverBean.getMacIP(), serverBean.getMacPort(), error);
            // Failures are kept only for candidate type 2, and a later one overwrites an earlier
            // one.
            if (2 == serverBean.getCandidateType()) {
                lastError = error;
            }
        }

    };

    public HandshakeHelper(int strategyType) {
        this(null, strategyType);
    }

    /**
     * When a factory is given, strategyType is ignored; a null factory falls back to
     * DefaultStrategyFactory built with strategyType.
     */
    public HandshakeHelper(HandshakeStrategies.StrategyFactory strategyFactory, int strategyType) {
        if (strategyFactory != null) {
            this.strategyFactory = strategyFactory;
        } else {
            this.strategyFactory = new DefaultStrategyFactory(strategyType);
        }
        this.probeHelper = new ProbeHelperJni();
        this.strategy = this.strategyFactory.createStrategy();
    }

    @Override
    public void setFlags(@HandshakeFlag int flags) {
        log.trace("flag:{}", flags);
        if (0 != (flags & FLAG_NO_LOCAL_RELAY)) {
            log.info("config: NO_LOCAL_RELAY");
        }
        if (0 != (flags & FLAG_NO_RELAY)) {
            log.info("config: NO_RELAY");
        }
        if (0 != (flags & FLAG_NO_LAN)) {
            log.info("config: NO_LAN");
        }
        this.flags = flags;
    }

    @Override
    public com.galsario.remote.discovery.Discovery.ProbeError getResult() {
        return lastError;
    }

    /**
     * 執行probe
     *
     * @param list       probe列表
     * @param timeoutSec probe結束時間 (秒)
     * @return 最佳結果
     */
    @Override
    public List<ServerBean> probeArray(@NonNull ServerBean[] list, int timeoutSec, int interval) throws InterruptedException {
        log.trace("+");
        boolean startHandshakeAsync;
        synchronized (this) {
            // An interrupted caller gets null before any strategy or probe state is touched, and
            // the interrupt flag stays set.
            if (Thread.currentThread().isInterrupted()) {
                log.warn("[HandshakeHelper] --> currentThread isInterrupted, skip");
                return null;
            }

            // The timeout is converted from seconds to milliseconds, so 5 becomes 5000 ms. The
            // strategy is started and lastError cleared before the native call, so callbacks from
            // this run are neither missed nor wiped out.
            strategy.setTimeout(TimeUnit.SECONDS.toMillis(timeoutSec));
            strategy.start();
            lastError = null;

            // This setup holds the instance lock, which stop also takes, so a stop cannot
            // interleave with arming the strategy and starting the native probe. The wait below
            // runs outside the lock, so stop can run during it.
            startHandshakeAsync = probeHelper.startHandshakeAsync(list, timeoutSec, interval, probeCallback, null);
        }
        List<ServerBean> availableProbeList = null;
        if (startHandshakeAsync) {
            // 等待最佳結果
            availableProbeList = strategy.await();
        } else {
            log.warn("startHandshakeAsync failed");
        }
        // Runs on both paths, so the native handshake and the strategy are halted after a result,
        // a timeout or a failed start.
        stop();
        log.trace("-");
        // Null when the native start failed; otherwise whatever strategy.await returned.
        return availableProbeList;
    }

    /**
     * 執行probe
     *
     * @param list     probe列表
     * @param timeout  probe結束時間 (秒)
     * @return 最佳結果
     */
    @Override
    public List<ServerBean> probeList(@NonNull List<ServerBean> list, int timeout, int interval) throws InterruptedException {
        // Filters are applied in list order: validity, then duplicates, then address, then the
        // optional flag-driven ones.
        List<ServerBeanFilters.Filter> beanFilters = new ArrayList<>();
        beanFilters.add(new ServerBeanFilters.ValidityFilter());
        beanFilters.add(new ServerBeanFilters.DuplicateFilter());
        beanFilters.add(new ServerBeanFilters.AddressFilter());
        if (FLAG_NO_LOCAL_RELAY == (this.flags & FLAG_NO_LOCAL_RELAY)) {
            beanFilters.add(new ServerBeanFilters.NoLocalRelayFilter());
        }
        // NO_LAN takes precedence over NO_RELAY. Flags 0b011 add only NoLanFilter, while 0b110
        // adds NoLocalRelayFilter and NoRelayFilter.
        if (FLAG_NO_LAN == (this.flags & FLAG_NO_LAN)) {
            beanFilters.add(new ServerBeanFilters.NoLanFilter());
        } else if (FLAG_NO_RELAY == (this.flags & FLAG_NO_RELAY)) {
            beanFilters.add(new ServerBeanFilters.NoRelayFilter());
        }
        ServerBeanFilters.Filter[] filters = beanFilters.toArray(new ServerBeanFilters.Filter[0]);
        ServerBeanFilters.CompositeFilter filter = new ServerBeanFilters.CompositeFilter(filters);
        List<ServerBean> filteredList = filter.filter(list);
        // Only a null from the composite filter stops here; an empty list still goes on to
        // probeArray.
        if (filteredList == null) {
            log.warn("[HandshakeHelper] --> empty filtered list");
            return null;
        }
        ServerBean[] beanArray = filteredList.toArray(new ServerBean[0]);
        // The timeout is still in seconds here; probeArray converts it.
        return probeArray(beanArray, timeout, interval);
    }

    @Override
    public void finalize() throws Throwable {
        log.trace("");
        super.finalize();
        probeHelper.finalize();
    }

    /**
     * Releases the native helper, which is separate from stop: stop only halts a running
     * handshake.
     */
    public void releaseProbe() {
        log.trace("");
        probeHelper.release();
    }

    @Override
    public synchronized void stop() {
        log.trace("+");
        probeHelper.stopHandshake();
        strategy.stop();
        log.trace("-");
    }
}
