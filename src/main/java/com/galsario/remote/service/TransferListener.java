/*
 * Receives transfer progress per transfer id as separate download and upload stats, plus a signal
 * when all transfers are done. TransferStats is a mutable set of counters with chainable setters.
 * count is the number of items; fails and transfers count items that ended in failure or success;
 * totalSize and doneSize track progress. add() and subtract() combine the stats field by field and
 * ignore null.
 */
package com.galsario.remote.service;

public interface TransferListener {

    class TransferStats {
        public int count;
        public int fails;
        public int transfers;
        public long totalSize;
        public long doneSize;

        public TransferStats add(TransferStats stats) {
            if (stats == null) {
                return this;
            }
            count += stats.count;
            fails += stats.fails;
            transfers += stats.transfers;
            totalSize += stats.totalSize;
            doneSize += stats.doneSize;
            return this;
        }

        /**
         * Looks only at count, so stats with sizes but a count of 0 still count as empty.
         */
        public boolean isEmpty() {
            return count == 0;
        }

        /**
         * Items that neither failed nor finished; for example, count 5, fails 1 and transfers 2
         * give 2 running.
         */
        public int getRunning() {
            return count - fails - transfers;
        }

        /**
         * Also true when all counters are 0, which is why callers check isEmpty() first.
         */
        public boolean isFinished() {
            return count == fails + transfers;
        }

        /**
         * Returns a fraction from 0 to 1 and avoids dividing by zero when no size is known; for
         * example, 50 of 200 gives 0.25.
         */
        public float getProgress() {
            if (0 == totalSize) {
                return 0;
            } else {
                return (float)doneSize / (float) totalSize;
            }
        }

        public void reset() {
            count = 0;
            fails = 0;
            transfers = 0;
            totalSize = 0;
            doneSize = 0;
        }

        public TransferStats setCount(int count) {
            this.count = count;
            return this;
        }

        public TransferStats setFails(int fails) {
            this.fails = fails;
            return this;
        }

        public TransferStats setSizes(long totalSize, long doneSize) {
            this.totalSize = totalSize;
            this.doneSize = doneSize;
            return this;
        }

        public TransferStats setTransfers(int transfers) {
            this.transfers = transfers;
            return this;
        }

        public TransferStats subtract(TransferStats stats) {
            if (stats == null) {
                return this;
            }
            count -= stats.count;
            fails -= stats.fails;
            transfers -= stats.transfers;
            totalSize -= stats.totalSize;
            doneSize -= stats.doneSize;
            return this;
        }

        @Override
        public String toString() {
            // Sizes are not included in the text.
            final StringBuilder sb = new StringBuilder("NotifierTransferRecorder{");
            sb.append("count=").append(count);
            sb.append(", fails=").append(fails);
            sb.append(", transfers=").append(transfers);
            sb.append('}');
            return sb.toString();
        }
    }

    void onTransferUpdate(long id, TransferStats downloads, TransferStats uploads);

    void onTransferDone();
}
