package com.galsario.remote.lookup;

import com.galsario.lookup.json.BaseResponse;

/**
 * Outcome of a request tried over several lookup servers.
 */
public final class FailoverResults {
    private FailoverResults() {
    }

    /**
     * The server that answered last (its index in the list), the request result (1 answered,
     * 2 refused by HTTP status, 6 timed out, -1 no server reachable) and the response.
     */
    public static class FailoverResult {
        private final int serverIndex;
        private final int result;
        private final BaseResponse response;

        public FailoverResult(int serverIndex, int result, BaseResponse response) {
            this.serverIndex = serverIndex;
            this.result = result;
            this.response = response;
        }

        public int getServerIndex() {
            return serverIndex;
        }

        public int getResult() {
            return result;
        }

        public BaseResponse getResponse() {
            return response;
        }
    }
}
