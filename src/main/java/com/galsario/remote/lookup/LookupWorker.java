/*
 * Defines the fetch operations shared by the network worker and the persistence store, and the
 * Resource wrapper they all return. A Resource bundles typed data with a result code from the
 * RESULT_ constants, optional error info, and the answering server with its index in the server
 * list. Only RESULT_SUCCESS counts as success. The factory methods fill unset fields with null
 * data, a null error or index 0. An optional listener receives parsed results as they arrive.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface LookupWorker {
    int RESULT_UNKNOWN   = -1;
    int RESULT_IDLE      = 0;
    int RESULT_SUCCESS   = 1;
    int RESULT_FAILURE   = 2;
    int RESULT_PENDING   = 3;
    int RESULT_TIMEOUT   = 4;
    int RESULT_CANCELED  = 5;
    int RESULT_DENIED    = 6;
    int RESULT_EXPIRED   = 7;
    int RESULT_INVALID   = 8;
    int RESULT_OVERLOAD  = 9;

    /**
     * Marker annotation limited to source, flagging int values meant to be one of the RESULT_
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultCode {
    }

    class Resource<T> {
        public final T data;
        @ResultCode
        public final int result;
        public final LookupErrorInfo error;
        public final int serverIndex;
        public final String server;

        /**
         * Error form without data; serverIndex is 0.
         */
        public Resource(String server, @ResultCode int result, LookupErrorInfo error) {
            this(server, 0, result, null, error);
        }

        public Resource(String server, int serverIndex, @ResultCode int result, T data, LookupErrorInfo error) {
            this.server = server;
            this.serverIndex = serverIndex;
            this.result = result;
            this.data = data;
            this.error = error;
        }

        public Resource(String server, @ResultCode int result, T data) {
            this(server, 0, result, data, null);
        }

        public static <T> Resource<T> ofResult(String server, int result, T data) {
            return new Resource<>(server, result, data);
        }

        public static <T> Resource<T> ofSuccess(String server, T data) {
            return new Resource<>(server, LookupWorker.RESULT_SUCCESS, data);
        }

        /**
         * The only static factory that keeps a given serverIndex; the others all set it to 0.
         */
        public static <T> Resource<T> ofServerResult(String server, int serverIndex, T data) {
            return new Resource<>(server, serverIndex, LookupWorker.RESULT_SUCCESS, data, null);
        }

        public static <T> Resource<T> ofResultData(String server, int result, T data, LookupErrorInfo errorInfo) {
            return new Resource<>(server, 0, result, data, errorInfo);
        }

        public static <T> Resource<T> ofError(String server, int result, LookupErrorInfo error) {
            return new Resource<>(server, 0, result, null, error);
        }

        public boolean isSuccess() {
            return LookupWorker.RESULT_SUCCESS == result;
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "result=" + result +
                    ", data=" + data +
                    ", error=" + error +
                    ", serverIndex=" + serverIndex +
                    ", server='" + server + '\'' +
                    '}';
        }
    }

    /**
     * Callbacks fired by NetworkLookupWorker after a successful parse, before the Resource is
     * returned.
     */
    interface LookupListener {
        void onLookup(LookupBean lookupBean);

        void onAllRegions(List<FqdnBean> data);

        void onRegionInfo(FqdnBean data);
    }

    Resource<LookupBean> fetchLookup(@Nullable String account, @Nullable String purpose);

    Resource<FqdnBean> fetchRegionInfo(@Nullable String account, @Nullable String regionCode);

    Resource<List<FqdnBean>> fetchAllRegions();

    void setListener(LookupListener listener);

}
