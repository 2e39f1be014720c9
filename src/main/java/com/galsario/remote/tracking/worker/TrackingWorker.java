/*
 * Sends one tracking hit as a WorkManager job. It checks for an active network, takes the
 * HttpService and TrackingContext from the TrackingManager singleton, and builds a GET request to
 * the context URL. The Referer is the context's referer plus an optional input key. With no
 * network, or on a socket timeout, the job asks for a retry until the run attempt count reaches
 * 10. Otherwise it returns success carrying the HTTP result code.
 */
package com.galsario.remote.tracking.worker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.http.HttpService;
import com.galsario.http.base.HttpClientRequest;
import com.galsario.http.base.HttpClientResponse;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.tracking.TrackingUtil;

import java.net.SocketTimeoutException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingWorker extends Worker {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Input data key holding the optional extra that is appended to the Referer.
     */
    public static final String KEY_PARAM = "key_param";

    /**
     * Output data key under which the HTTP result code is returned.
     */
    public static final String KEY_RESULT_CODE = "key_result_code";

    public TrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint("MissingPermission")
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        // API 23 and up checks the active network and its capabilities; older versions use the
        // active NetworkInfo's connected-or-connecting state. Either way both flags are set
        // together, so they only signal whether some network is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network net = connMgr.getActiveNetwork();
            if (net != null && connMgr.getNetworkCapabilities(net) != null) {
                isWifiConn = true;
                isMobileConn = true;
            }
        } else {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isWifiConn = true;
                isMobileConn = true;
            }
        }

        if (!(isWifiConn || isMobileConn)) {
            //no network, retry until the max retry count is reached
            int retryCount = getRunAttemptCount();
            final int MAX_RETRY_COUNT = 10;
            // getRunAttemptCount starts at 0, so counts 0 to 9 retry and the run with count 10
            // fails.
            if (retryCount < MAX_RETRY_COUNT) {
                return ListenableWorker.Result.retry();
            } else {
                logger.warn("TrackingWorker failed, no network and retry had reach the max retry count");
                return ListenableWorker.Result.failure();
            }
        }

        // getHttpService throws IllegalStateException when setHttpService was never called.
        HttpService service = TrackingManager.getInstance().getHttpService();
        if (service == null) {
            logger.warn("http service is not ready");
            return ListenableWorker.Result.failure();
        }

        // getTrackingContext creates a context on first request.
        TrackingContext trackingContext = TrackingManager.getInstance().getTrackingContext();
        if (trackingContext == null) {
            logger.warn("tracking context is null");
            return ListenableWorker.Result.failure();
        }

        Data params = getInputData();

        // Example: referer "a" and key "b" give the header value "a,b". A missing or empty key
        // leaves the referer unchanged.
        String refer = trackingContext.getReferer().toString();
        String key = params.getString(KEY_PARAM);
        if (!TrackingUtil.isEmpty(key)) {
            refer += ","+(key);
        }
        logger.trace("Refer:{}", refer);

        HttpClientRequest.HttpMethod method = HttpClientRequest.HttpMethod.GET;
        // The user agent comes from the context, and the language comes from the device's default
        // locale.
        HttpClientRequest.Builder builder = new HttpClientRequest.Builder(trackingContext.getUrl().toString(), trackingContext.getRequestOption())
                .method(method)
                .addHeader("Accept", "*/*")
                .addHeader("User-Agent", trackingContext.getUserAgent())
                .addHeader("Accept-Language", Locale.getDefault().getLanguage());
        if (!TrackingUtil.isEmpty(refer)) {
            builder.addHeader("Referer", refer);
        }

        HttpClientRequest httpClientRequest = builder.build();

        HttpClientResponse httpClientResponse = service.execute(httpClientRequest);
        // Only SocketTimeoutException is retried, with the same 10-attempt cap. Any other
        // exception falls through, and its response's result code is reported.
        if (httpClientResponse.getException() != null && httpClientResponse.getException() instanceof SocketTimeoutException) {
            //retry on timeout until the max retry count is reached
            final int MAX_RETRY_COUNT = 10;
            if (getRunAttemptCount() < MAX_RETRY_COUNT) {
                return ListenableWorker.Result.retry();
            }
            return ListenableWorker.Result.failure();
        }

        // Every result code that reaches here, HTTP errors included, ends in success, so callers
        // must read KEY_RESULT_CODE to tell outcomes apart.
        int resultCode = httpClientResponse.getResultCode();
        return ListenableWorker.Result.success(new Data.Builder().putInt(KEY_RESULT_CODE, resultCode).build());
    }

}
