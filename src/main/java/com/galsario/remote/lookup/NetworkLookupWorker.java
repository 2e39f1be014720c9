/*
 * Performs lookup requests over the network with failover across a list of servers, and converts
 * the replies into LookupWorker.Resource values. Each fetch reads the current server list and
 * version from the ServerListProvider, builds a request and runs it through a
 * FailoverExecutor.ServerFailoverTask. It then passes the answering server's index, the raw result
 * code and the response to handleResponse. handleResponse maps the raw code to a RESULT_ constant,
 * turns success replies into a LookupBean, an FqdnBean or a list of FqdnBean depending on the
 * payload type, and notifies the optional listener. A null server list short-circuits to a failure
 * Resource without sending any request.
 */
package com.galsario.remote.lookup;

import androidx.annotation.Nullable;

import com.galsario.lookup.api.AllRegionRequest;
import com.galsario.lookup.api.LookupRequest;
import com.galsario.lookup.api.RegionInfoRequest;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.lookup.json.BaseResponse;
import com.galsario.lookup.json.LookupJson;
import com.galsario.lookup.json.RegionInfoJson;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLookupWorker implements LookupWorker {
    private final Logger logger = LoggerFactory.getLogger("ST-Lookup");

    /**
     * Queried on every fetch, so a changed server list takes effect on the next call.
     */
    private final ServerListProvider   serverProvider;

    /**
     * Optional; set through setListener and read once per response.
     */
    private LookupWorker.LookupListener listener = null;

    public interface ServerListProvider {
        String getVersion();

        @Nullable
        List<String> getServerList();
    }

    public NetworkLookupWorker(ServerListProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    /**
     * Used only to tag log output in handleResponse; the result handling is chosen by payload
     * type, not by task.
     */
    private enum LookupTask {
        TASK_LOOKUP,
        TASK_REGION_INFO,
        TASK_ALL_REGION
    }

    /**
     * Copies the HTTP status, the result code with the first message, the certificate and the
     * cause from a response into a LookupErrorInfo. A null response skips every setter and returns
     * what the empty builder builds.
     */
    private static LookupErrorInfo toLookupError(BaseResponse response) {
        LookupErrorInfo.LookupErrorInfoBuilder builder = new LookupErrorInfo.LookupErrorInfoBuilder();
        if (response != null) {
            if (response.getHttpRes() != null) {
                builder.setHttp(
                        response.getHttpRes().getStatusCode(),
                        response.getHttpRes().getStatusText()
                );
            }
            // Example: messages ["a","b"] give "a"; a null or empty list gives "".
            String msg = ((response.getMsg() != null) && !response.getMsg().isEmpty()) ? response.getMsg().get(0) : "";
            builder
                    .setResult(response.getResult(), msg)
                    .setCertificates(response.getCertificate())
                    .setCause(response.getError());
        }
        return builder.build();
    }

    /*
    *  @Resource
    *  data:     parsed result when request success
    *  server:   the server of result
    *  error:    extra error info from the response
    *  */
    private <T> Resource<T> handleResponse(LookupTask lookupTask, int serverIndex, String server, int requestResult, BaseResponse response, String account, String version) {
        // Raw results map as follows: -1 and 2 become RESULT_FAILURE with error info, and 0
        // becomes RESULT_OVERLOAD with none. 1 is parsed below. 3 through 9 become INVALID,
        // CANCELED, DENIED, TIMEOUT, PENDING, UNKNOWN and EXPIRED in that order, each with error
        // info. Any other value becomes RESULT_IDLE without error info. Every branch builds
        // through ofError or ofSuccess, so the returned serverIndex is 0 whatever index was passed
        // in.
        logger.trace("task:{}, server:{}, result:{}", lookupTask, server, requestResult);
        Resource<T> resourceResult = null;
        // The casts are unchecked: the payload's class sets the real data type, so a caller's T
        // holds only if the reply matches the request it sent.
        switch (requestResult) {
            case -1:
            case 2: {
                // worker need extra error info from BaseResponse
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_FAILURE, toLookupError(response));
                break;
            }
            case 0: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_OVERLOAD, null);
                break;
            }
            // Success at this level still needs the response's own result code; any other code
            // becomes RESULT_FAILURE with error info.
            case 1: {
                // 20200 is the lookup API's success code
                if (response.getResult() == 20200) {
                    // do listener if set
                    final LookupWorker.LookupListener lookupListener = listener;
                    // This holds the listener read once above, so a concurrent setListener cannot
                    // clear it between the null check and the callback.
                    final Object data = response.getData();
                    // The payload class picks the bean type; an unrecognised payload yields
                    // RESULT_IDLE without error info.
                    if (data instanceof LookupJson) {
                        LookupBean lookupBean = LookupBean.create(account, version, (LookupJson) data);
                        logger.trace("data:{}", lookupBean);
                        if (lookupListener != null) lookupListener.onLookup(lookupBean);
                        resourceResult = (Resource<T>) Resource.ofSuccess(server, lookupBean);
                    } else if (data instanceof RegionInfoJson) {
                        FqdnBean regionInfo = FqdnBean.create(account, version, (RegionInfoJson) data);
                        logger.trace("data:{}", regionInfo);
                        if (lookupListener != null) lookupListener.onRegionInfo(regionInfo);
                        resourceResult = (Resource<T>) Resource.ofSuccess(server, regionInfo);
                    } else if (data instanceof AllRegionJson) {
                        // Region lists are built without an account, unlike the single-bean
                        // conversions.
                        List<FqdnBean> regionList = FqdnBean.createList(version, (AllRegionJson) data);
                        logger.trace("data:{}", regionList);
                        if (lookupListener != null) lookupListener.onAllRegions(regionList);
                        resourceResult = (Resource<T>) Resource.ofSuccess(server, regionList);
                    } else {
                        logger.warn("New json format not support yet");
                        resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_IDLE, null);
                    }
                } else {
                    resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_FAILURE, toLookupError(response));
                }
                break;
            }
            case 3: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_INVALID, toLookupError(response));
                break;
            }
            case 4: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_CANCELED, toLookupError(response));
                break;
            }
            case 5: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_DENIED, toLookupError(response));
                break;
            }
            case 6: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_TIMEOUT, toLookupError(response));
                break;
            }
            case 7: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_PENDING, toLookupError(response));
                break;
            }
            case 8: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_UNKNOWN, toLookupError(response));
                break;
            }
            case 9: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_EXPIRED, toLookupError(response));
                break;
            }
            default: {
                resourceResult = (Resource<T>) Resource.ofError(server, LookupWorker.RESULT_IDLE, null);
                break;
            }
        }
        return resourceResult;
    }

    @Override
    public Resource<List<FqdnBean>> fetchAllRegions() {
        logger.trace("");
        final List<String> servers = serverProvider.getServerList();
        // Index -1, a null server and raw result -1 mark this short-circuit, which handleResponse
        // turns into RESULT_FAILURE.
        if (servers == null) {
            return handleResponse(LookupTask.TASK_ALL_REGION, -1, null, -1, null, null, serverProvider.getVersion());
        }
        final AllRegionRequest request = new AllRegionRequest.Builder().build();
        final FailoverExecutor.ServerFailoverTask failoverTask = new FailoverExecutor.ServerFailoverTask(
                request, servers);

        final FailoverResults.FailoverResult result = failoverTask.execute();
        final int index = result.getServerIndex();
        // The failover result's index selects the answering server's address from the same list
        // given to the task.
        final String server = servers.get(index);

        return handleResponse(LookupTask.TASK_ALL_REGION,
                index,
                server,
                result.getResult(),
                result.getResponse(),
                null,
                serverProvider.getVersion());
    }

    @Override
    public Resource<LookupBean> fetchLookup(@Nullable String account, @Nullable String purpose) {
        logger.trace("");
        // A lookup needs a purpose; without one no request is made and null is returned, which
        // resolveFqdn passes on as a null result.
        if (purpose == null) {
            return null;
        }

        final List<String> servers = serverProvider.getServerList();
        if (servers == null) {
            return handleResponse(LookupTask.TASK_LOOKUP, -1, null, -1, null, account, serverProvider.getVersion());
        }
        final LookupRequest request = new LookupRequest.Builder()
                .setAccount(account)
                .setPurpose(purpose)
                .build();
        final FailoverExecutor.ServerFailoverTask failoverTask = new FailoverExecutor.ServerFailoverTask(
                request, servers);

        final FailoverResults.FailoverResult result = failoverTask.execute();
        final int index = result.getServerIndex();
        final String server = servers.get(index);


        return handleResponse(LookupTask.TASK_LOOKUP,
                index,
                server,
                result.getResult(),
                result.getResponse(),
                account,
                serverProvider.getVersion());
    }

    @Override
    public Resource<FqdnBean> fetchRegionInfo(@Nullable String account, @Nullable String regionCode) {
        logger.trace("");
        // A null regionCode likewise returns null without sending a request.
        if (regionCode == null) {
            return null;
        }
        final List<String> servers = serverProvider.getServerList();
        if (servers == null) {
            return handleResponse(LookupTask.TASK_REGION_INFO, -1, null, -1, null, account, serverProvider.getVersion());
        }
        final RegionInfoRequest request = new RegionInfoRequest.Builder()
                .setRegionCode(regionCode)
                .build();

        final FailoverExecutor.ServerFailoverTask failoverTask = new FailoverExecutor.ServerFailoverTask(
                request, servers);

        final FailoverResults.FailoverResult result = failoverTask.execute();
        final int index = result.getServerIndex();
        final String server = servers.get(index);

        return handleResponse(LookupTask.TASK_REGION_INFO,
                index,
                server,
                result.getResult(),
                result.getResponse(),
                account,
                serverProvider.getVersion());
    }

    /**
     * Applies to responses handled after the assignment; null turns callbacks off.
     */
    @Override
    public void setListener(LookupWorker.LookupListener listener) {
        this.listener = listener;
    }
}
