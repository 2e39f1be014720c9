/*
 * Contract for a periodic benchmark source. A supplier produces each BenchmarkBean, listeners
 * receive every sample and a final stop notice, and start/stop control sampling.
 * EmptyBenchmarkListener gives no-op defaults, so a subclass overrides only the callback it needs.
 */
package com.galsario.remote.detector;

import com.galsario.remote.bean.BenchmarkBean;

public interface BenchmarkProvider {
    interface BenchmarkSupplier {
        BenchmarkBean getBenchmark();
    }

    interface BenchmarkListener {
        void onStopped();

        void onBenchmark(BenchmarkBean benchmark);
    }

    class EmptyBenchmarkListener implements BenchmarkListener {

        @Override
        public void onStopped() {
            // override by child listeners
        }

        @Override
        public void onBenchmark(BenchmarkBean benchmark) {
            // override by child listeners
        }
    }


    void setProvider(BenchmarkSupplier provider);

    void addListener(BenchmarkListener listener);

    void removeListener(BenchmarkListener listener);

    int getInterval();

    boolean start(int intervalMs);

    void stop();
}
