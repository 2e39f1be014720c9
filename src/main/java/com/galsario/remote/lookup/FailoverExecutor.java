package com.galsario.remote.lookup;

import com.galsario.lookup.api.LookupApiRequest;
import com.galsario.lookup.json.BaseResponse;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Tries a lookup request on each server in turn until one answers.
 */
public final class FailoverExecutor {
    private FailoverExecutor() {
    }

    public static class ServerFailoverTask {
        private final LookupApiRequest request;
        private final List<String> servers;

        public ServerFailoverTask(LookupApiRequest request, List<String> servers) {
            this.request = request;
            this.servers = servers;
        }

        /**
         * A server that cannot be reached is skipped; the first one that answers decides. With
         * no server answering, the last one's index and failure are returned.
         */
        public FailoverResults.FailoverResult execute() {
            FailoverResults.FailoverResult last = new FailoverResults.FailoverResult(0, -1, null);
            for (int i = 0; servers != null && i < servers.size(); i++) {
                final BaseResponse response = LookupClient.getInstance().getApi().execute(servers.get(i), request);
                final Throwable error = response.getError();
                if (error == null) {
                    final int status = response.getHttpRes().getStatusCode();
                    return new FailoverResults.FailoverResult(i, status == 200 ? 1 : 2, response);
                }
                last = new FailoverResults.FailoverResult(i, error instanceof SocketTimeoutException ? 6 : -1, response);
            }
            return last;
        }
    }
}
