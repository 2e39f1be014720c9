/*
 * Task contract: start takes a callback that receives an ApiResult, and cancel is its counterpart.
 */
package com.galsario.remote;

public interface CancelableTask<T> {
    void start(Callback<T> callback);
    void cancel();

    interface Callback<T> {
        void onResult(ApiResult<T> result);
    }
}
