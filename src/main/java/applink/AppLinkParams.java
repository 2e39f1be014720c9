/*
 * Reads an app link's query parameters, decrypts its data payload and parses the result as JSON.
 * getJsonData calls decryptLink, which takes credentials from getCredentials and passes salt,
 * iterations, key length, key and IV to the AppLinkProvider before its callback decrypts the
 * value. Each parameter is looked up first by a descriptive name and then by a short "p" name.
 * Credentials and parsed JSON are kept in fields, so later getters reuse the first non-null result
 * instead of decrypting again.
 */
package applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.applink.AppLinkBase;
import com.galsario.remote.applink.AppLinkCallback;
import com.galsario.remote.applink.AppLinkProvider;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLinkParams extends AppLinkBase {
    // host
    private final static String HOST = "link.example";

    private final static String KEY_TYPE = "type";
    private final static String KEY_P1 = "p1";
    private final static String KEY_SALT = "salt";
    private final static String KEY_P2 = "p2";
    private final static String KEY_KEYLEN = "keylen";
    private final static String KEY_P3 = "p3";
    private final static String KEY_ITERATION = "iteration";
    private final static String KEY_P4 = "p4";
    private final static String KEY_IV = "iv";
    private final static String KEY_P5 = "p5";
    private final static String KEY_DATA = "data";
    private final static String KEY_P6 = "p6";

    private final static String SCHEME_HTTP = "http";
    private final static String SCHEME_HTTPS = "https";
    private final Logger logger = LoggerFactory.getLogger("ST-AppLink");


    /**
     * Supplies the link factory, link builder and decrypting callback; when it is null,
     * decryptLink returns null.
     */
    private final AppLinkProvider decryptorFactory;
    /**
     * Set by getJsonData; while it is null the check there fails, so each call decrypts and parses
     * again.
     */
    private JsonData cachedJsonData;
    /**
     * Filled by getCredentials once data is present; the first non-null value is returned on every
     * later call.
     */
    private Credentials cachedCredentials;

    public AppLinkParams(@NonNull Uri uri, AppLinkProvider factory) {
        super(uri);
        decryptorFactory = factory;
    }

    public static class Credentials implements Serializable {

        private final String key;
        private final String value;

        public Credentials(String key, String value){
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }


        /**
         * True only when both parts are non-empty; decryptLink stops before decrypting otherwise.
         */
        public boolean isComplete(){
            return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value);
        }
    }

    /**
     * Gson maps the decrypted JSON keys named in the annotations onto these fields; a key absent
     * from the JSON leaves its field null.
     */
    public static class JsonData implements Serializable{
        @SerializedName("id")
        private String id;
        @SerializedName("pwd")
        private String password;
        @SerializedName("lifetime")
        private Long lifetime;
        @SerializedName("timestamp")
        private Long timestamp;
        @SerializedName("callbackurl")
        private String callbackUrl;
        @SerializedName("exitmode")
        private String exitMode;


        /**
         * Times are seconds since the epoch. With timestamp 1000 and lifetime 60 the data is valid
         * for current times 1000 through 1060 inclusive; if either value is missing or not
         * positive, no window applies and the result is true.
         */
        public boolean isValid(){
            if(lifetime != null && lifetime > 0 && timestamp != null && timestamp > 0 ){
                final long currentTimeStamp = System.currentTimeMillis() / 1000L;
                return (currentTimeStamp >= timestamp && currentTimeStamp <= (timestamp + lifetime));
            }
            return true;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public String getExitMode() {
            return exitMode;
        }

        public String getId() {
            return id;
        }

        public Long getLifetime() {
            return lifetime;
        }

        public String getPassword() {
            return password;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "JsonData{" +
                    "id='" + id + '\'' +
                    ", pwd='" + password + '\'' +
                    ", lifetime=" + lifetime +
                    ", timestamp=" + timestamp +
                    ", callbackurl='" + callbackUrl + '\'' +
                    ", exitmode='" + exitMode + '\'' +
                    '}';
        }
    }

    /**
     * Returns the "id" field, or null when decryption or parsing produced nothing.
     */
    public String getAppId(){
        final JsonData jsonData = getJsonData();
        if(jsonData != null){
            return jsonData.getId();
        }
        return null;
    }

    public String getCallbackUrl(){
        final JsonData jsonData = getJsonData();
        if(jsonData != null){
            return jsonData.getCallbackUrl();
        }
        return null;
    }

    /**
     * Type "1" expects the data as key:value, so "k:v" gives key k and value v, a third
     * colon-separated part is dropped, and data without a colon leaves the result null. Any other
     * type, including a missing one, pairs the whole data with a fixed built-in key. Empty or
     * absent data also returns null.
     */
    @VisibleForTesting
    public Credentials getCredentials() throws PatternSyntaxException {
        if(cachedCredentials != null){
            return cachedCredentials;
        }

        final String encryptedData = getEncryptedData();
        if(!TextUtils.isEmpty(encryptedData)){
            if("1".equals(getType())){
                // data carries "key:value"
                final String[] values = encryptedData.split(":");
                if(values != null && values.length > 1){
                    cachedCredentials = new Credentials(values[0], values[1]);
                }else{
                    AppLinkBase.LOGGER.info("missing the separator");
                }
            }else{
                // other link types use the built-in key
                cachedCredentials = new Credentials("ZzBsBSdQEiZoUpwECfKyR4u1T5D2TmynHXduZtybMMFROsLdPmkfEmWOA7ZpL28g", encryptedData);
            }
        }
        return cachedCredentials;
    }

    public String getExitMode() {
        final JsonData jsonData = getJsonData();
        if(jsonData != null){
            return jsonData.getExitMode();
        }
        return null;
    }

    /**
     * Falls back only on null, so an empty "data" value is returned as is and "p6" is not read.
     */
    @VisibleForTesting
    public String getEncryptedData(){
        String value = getParameter(KEY_DATA);
        if(value == null){
            value = getParameter(KEY_P6);
        }
        return value;
    }

    /**
     * Unlike the string getters, an empty "iteration" value also falls back to "p4"; text that
     * Integer.valueOf rejects is logged and gives null.
     */
    @VisibleForTesting
    public Integer getIterations(){
        String value = getParameter(KEY_ITERATION);
        if(TextUtils.isEmpty(value)){
            value = getParameter(KEY_P4);
        }
        if(!TextUtils.isEmpty(value)){
            try {
                return Integer.valueOf(value);
            }catch (Exception ex){
                AppLinkBase.LOGGER.error("Exception:\n",ex);
            }
        }
        return null;
    }

    @VisibleForTesting
    public String getIv(){
        String value = getParameter(KEY_IV);
        if(value == null){
            value = getParameter(KEY_P5);
        }
        return value;
    }


    /**
     * Returns null when credentials are absent or incomplete, when no provider is set, when the
     * provider has no callback, or when any step throws, which is logged. The factory gets salt,
     * iterations, key length and key, and the IV goes into the link builder, before the callback
     * decrypts the credential value.
     */
    @VisibleForTesting
    public String decryptLink(){
        String sResult = null;
        try {
            final Credentials credentials = getCredentials();
            if(credentials == null || !credentials.isComplete()){
                return null;
            }
            if (decryptorFactory != null) {
                final AppLinkProvider.ValueHolder linkBuilder = decryptorFactory.getLinkBuilder();
                decryptorFactory.getLinkFactory().setSalt(getSalt()).setIterations(getIterations()).setKeyLength(getKeyLength()).setKey(credentials.getKey(), true);
                linkBuilder.putString(getIv());
                final AppLinkCallback cb = decryptorFactory.getCallback();
                if(cb != null){
                    sResult = cb.decrypt(credentials.getValue());
                }
            }
        }catch (Exception ex){
            AppLinkBase.LOGGER.error("Exception:\n",ex);
        }
        return sResult;
    }

    /**
     * Parsed the same way as getIterations, reading "keylen" and then "p3".
     */
    @VisibleForTesting
    public Integer getKeyLength(){
        String value = getParameter(KEY_KEYLEN);
        if(TextUtils.isEmpty(value)){
            value = getParameter(KEY_P3);
        }
        if(!TextUtils.isEmpty(value)){
            try {
                return Integer.valueOf(value);
            }catch (Exception ex){
                AppLinkBase.LOGGER.error("Exception:\n",ex);
            }
        }
        return null;
    }

    @VisibleForTesting
    public String getSalt(){
        String value = getParameter(KEY_SALT);
        if(value == null){
            value = getParameter(KEY_P2);
        }
        return value;
    }

    /**
     * Compared with "1" in getCredentials to choose how the data is split into key and value.
     */
    @VisibleForTesting
    public String getType(){
        String value = getParameter(KEY_TYPE);
        if(value == null){
            value = getParameter(KEY_P1);
        }
        return value;
    }

    public String getPassword(){
        final JsonData jsonData = getJsonData();
        if(jsonData != null){
            return jsonData.getPassword();
        }
        return null;
    }

    /**
     * A null decrypt result makes Gson return null, which is stored but not treated as cached;
     * malformed JSON throws, is logged, and null is returned.
     */
    @VisibleForTesting
    public JsonData getJsonData(){
        JsonData result = null;
        if(cachedJsonData != null){
            return cachedJsonData;
        }

        try {
            final String decryptedContent = decryptLink();
            final Gson gson = new Gson();
            result = gson.fromJson(decryptedContent, JsonData.class);
            cachedJsonData = result;
        }catch (Exception ex){
            AppLinkBase.LOGGER.error("Exception:\n",ex);
        }

        return result;
    }
}
