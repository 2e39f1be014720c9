/*
 * Builds one GET request to a lookup server from a LookupApiRequest plus the values set on this
 * object, runs it on the held HttpClient and turns the reply into a BaseResponse. The JSON is read
 * as an envelope and then its "data" member as the request's data type; transport and parse
 * failures are stored on the response, not thrown.
 */
package api;

import com.galsario.http.CertificateCallback;
import com.galsario.http.HttpClient;
import com.galsario.http.base.HttpClientRequest;
import com.galsario.http.base.HttpClientResponse;
import com.galsario.lookup.api.LookupApiRequest;
import com.galsario.lookup.json.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP client of the lookup service: sends one lookup request to one lookup server and reads the
 * answer's envelope and data.
 */
public class LookupApi {
    private HttpClient httpClient = HttpClient.newInstance(1);
    private final Gson gson = new Gson();
    private String userAgent;
    private String lookupVersion;
    private String host;
    private String uuid;
    private String edition;

    public static LookupApi create() {
        return new LookupApi();
    }

    public LookupApi setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public LookupApi setLookupVersion(String lookupVersion) {
        this.lookupVersion = lookupVersion;
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Shares the app's HTTP client (proxy and TLS settings) with the lookup calls. */
    public LookupApi setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public LookupApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public LookupApi setEdition(String edition) {
        this.edition = edition;
        return this;
    }

    /** Sent as the Host header, for a lookup server reached by address. */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Applies to the client held at the moment of the call; if setHttpClient runs afterwards, the
     * new client does not get this callback.
     */
    public void setCertificateCallback(CertificateCallback callback) {
        httpClient.setCertificateCallback(callback);
    }

    /** A response always comes back; on a transport failure it carries the error. */
    public BaseResponse execute(String server, LookupApiRequest request) {
        final StringBuilder url = new StringBuilder(server).append(request.getPath());
        // The first parameter gets '?' and each later one '&'; with an empty query and all three
        // extras null, the URL is just server plus path.
        char sep = '?';
        for (Map.Entry<String, String> e : request.getQuery().entrySet()) {
            // Only values are URL-encoded, in form style where a space becomes '+'; keys go in as
            // given. Example: query {q="a b"}, version "3", uuid and edition null gives server +
            // path + "?q=a+b&version=3".
            url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        final String[][] extra = {{"version", lookupVersion}, {"uuid", uuid}, {"edition", edition}};
        for (String[] kv : extra) {
            if (kv[1] != null) {
                url.append(sep).append(kv[0]).append('=').append(URLEncoder.encode(kv[1], StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        final HttpClientRequest.Builder builder = new HttpClientRequest.Builder(url.toString(), null)
                .method(HttpClientRequest.HttpMethod.GET)
                .addHeader("Accept", "application/json");
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent);
        }
        if (host != null) {
            builder.addHeader("Host", host);
        }
        final HttpClientResponse http = httpClient.execute(builder.build());
        BaseResponse response = new BaseResponse();
        RuntimeException parseError = null;
        // Parsing runs only after a transport success with a non-empty body, so at most one of the
        // two errors can be present below.
        if (http.getException() == null && http.getBody() != null && !http.getBody().isEmpty()) {
            try {
                // getAsJsonObject throws IllegalStateException when the body is valid JSON but not
                // an object, which is why that type is caught too.
                JsonObject json = JsonParser.parseString(http.getBody()).getAsJsonObject();
                response = gson.fromJson(json, BaseResponse.class);
                if (json.has("data")) {
                    // If this step throws, response keeps the envelope parsed just above but has
                    // no data set.
                    response.setData(gson.fromJson(json.get("data"), request.getDataType()));
                }
            } catch (JsonParseException | IllegalStateException e) {
                parseError = e;
            }
        }
        response.setHttpRes(new BaseResponse.HttpRes(http.getResultCode(), null));
        response.setError(parseError != null ? parseError : http.getException());
        return response;
    }
}
