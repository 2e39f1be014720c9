/*
 * Wraps the outcome of a login attempt as an int result plus whatever payload that path produced.
 * Static factories fix the result: lookup and connect failures are translated from their own error
 * codes. Verified logins use 0 and carry the client context, verify response, policy, notification
 * and features that LoginDataManager.onLoginResult reads. Credential and email paths carry device
 * id, server, token or email instead. Each factory fills only the fields its path uses, and the
 * rest stay null.
 */
package com.galsario.remote.login;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.ConnectTask;
import com.galsario.remote.BaseResult;
import com.galsario.remote.lookup.LookupErrorInfo;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResult extends BaseResult {
    /**
     * The named results take 100 to 107; the factories also produce -100, -1 and 0 to 8 directly.
     */
    public static final int RESULT_DEFAULT = 100;

    public static final int RESULT_AUTH_TOKEN = 101;

    public static final int RESULT_AUTH_PASSWORD = 102;

    public static final int RESULT_ACCOUNT_ERROR = 103;

    public static final int RESULT_EXPIRED = 104;

    public static final int RESULT_SERVER_ERROR = 105;

    public static final int RESULT_RESET_PASSWORD = 106;

    public static final int RESULT_CHANGE_LOGIN_MODE = 107;

    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    private FulongContext fulongClient;

    private FulongVerifyJson verifyJson = null;

    private FulongPolicySRCJson policySrc = null;

    private FulongNotificationJson notification = null;

    private FulongFeaturesJson features = null;

    private LoginInfo loginInfo;

    private FulongRestPassword password = null;

    private String deviceId;

    private String server;

    private String token;

    private String email;

    /**
     * Private, so every instance comes from a factory, which passes the result to BaseResult.
     */
    private LoginResult(int result) {
        super(result);
    }

    /**
     * Result 102, carrying device id, server and token for a credential sign-in.
     */
    public static LoginResult createFromCredentials(String devId, String ssToken,
                                                    String svr, LoginInfo loginInfo) {
        LoginResult loginResult = new LoginResult(RESULT_AUTH_PASSWORD);
        loginResult.deviceId = devId;
        loginResult.server = svr;
        loginResult.token = ssToken;
        loginResult.loginInfo = loginInfo;
        return loginResult;
    }

    /**
     * Result 101, carrying only the email and login info.
     */
    public static LoginResult createWithEmail(String email, LoginInfo loginInfo) {
        LoginResult loginResult = new LoginResult(RESULT_AUTH_TOKEN);
        loginResult.email = email;
        loginResult.loginInfo = loginInfo;
        return loginResult;
    }

    /**
     * Result 1 with no payload, the same number createFromResponseCode gives for 0 and 8 and
     * createFromLookup gives for 2 and 7.
     */
    public static LoginResult createLoggedOut() {
        return new LoginResult(1);
    }

    public static LoginResult createEmpty() {
        return new LoginResult(-1);
    }

    /**
     * Example mappings: -1 gives RESULT_DEFAULT (100), 3 gives 2, 8 gives 3, and an unlisted code
     * such as 1 gives -100. Code, message and certificates are copied from errorInfo only when it
     * is non-null.
     */
    public static LoginResult createFromLookup(int errCode, LookupErrorInfo errorInfo, LoginInfo loginInfo) {
        int result;
        switch (errCode) {
            case -1:
                result = RESULT_DEFAULT;
                break;
            case 2:
            case 7:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 8:
                result = 3;
                break;
            default:
                result = -100;
                break;
        }

        LoginResult loginResult = new LoginResult(result);
        loginResult.loginInfo = loginInfo;
        if (errorInfo != null) {
            loginResult.setCode(errorInfo.getCode());
            loginResult.setMessage(errorInfo.getMessage());
            loginResult.setCertificates(errorInfo.certificates);
        }

        return loginResult;
    }

    /**
     * Maps response codes to results: both 0 and 8 become 1, 35 to 37 become the named server and
     * password/mode constants, and unlisted codes become -100. Certificates are always set, even when
     * null. Message and code come from the task only when it is present.
     */
    public static LoginResult createFromResponseCode(int rpCode, ConnectTask task, X509Certificate[] certs, LoginInfo loginInfo) {
        int result;
        // Further mappings: 3 and 4 give the account-error and expired results, 6 and 7 give 2 and
        // 3, 9 gives 8, 11 to 13 give 4 to 6, and 15 gives 7.
        switch (rpCode) {
            case 0:
                result = 1;
                break;
            case 3:
                result = RESULT_ACCOUNT_ERROR;
                break;
            case 4:
                result = RESULT_EXPIRED;
                break;
            case 6:
                result = 2;
                break;
            case 7:
                result = 3;
                break;
            case 8:
                result = 1;
                break;
            case 9:
                result = 8;
                break;
            case 11:
                result = 4;
                break;
            case 12:
                result = 5;
                break;
            case 13:
                result = 6;
                break;
            case 15:
                result = 7;
                break;
            case 35:
                result = RESULT_SERVER_ERROR;
                break;
            case 36:
                result = RESULT_RESET_PASSWORD;
                break;
            case 37:
                result = RESULT_CHANGE_LOGIN_MODE;
                break;
            default:
                result = -100;
                break;
        }

        LoginResult loginResult = new LoginResult(result);
        loginResult.loginInfo = loginInfo;
        loginResult.setCertificates(certs);
        if (task != null) {
            loginResult.setMessage(task.getMessage());
            loginResult.setCode(task.getCode());
        }

        return loginResult;
    }

    /**
     * Result 0 with the full verified payload. When passed to onLoginResult, the context and login
     * info must be non-null, because both are used there without checks.
     */
    public static LoginResult createVerified(FulongContext context, LoginInfo loginInfo, FulongVerifyJson verifyJson, FulongPolicySRCJson policySrc, FulongNotificationJson notificationJson, FulongFeaturesJson features) {
        LoginResult result = new LoginResult(0);
        result.fulongClient = context;
        result.loginInfo = loginInfo;
        result.verifyJson = verifyJson;
        result.policySrc = policySrc;
        result.notification = notificationJson;
        result.features = features;
        return result;
    }

    /**
     * Also result 0, but without verify response or notification. onLoginResult then finds no
     * user: it stores "--" as the token and the team-id decode fails and is only logged.
     */
    public static LoginResult createWithFeatures(FulongContext context, LoginInfo loginInfo, FulongFeaturesJson features, FulongPolicySRCJson policySrc) {
        LoginResult result = new LoginResult(0);
        result.fulongClient = context;
        result.loginInfo = loginInfo;
        result.features = features;
        result.policySrc = policySrc;
        return result;
    }

    /**
     * Uses the same code mapping as createFromResponseCode and only adds the password payload.
     */
    public static LoginResult createFromResponseCodeWithPassword(int responseCode, ConnectTask task, X509Certificate[] certificates, LoginInfo loginInfo, FulongRestPassword password) {
        LoginResult loginResult = createFromResponseCode(responseCode, task, certificates, loginInfo);
        loginResult.password = password;
        return loginResult;
    }

    /**
     * Same fields as createVerified plus the password.
     */
    public static LoginResult createVerifiedWithPassword(FulongContext fulong, LoginInfo loginInfo, FulongVerifyJson verifyResult, FulongPolicySRCJson policy, FulongNotificationJson notification, FulongFeaturesJson features, FulongRestPassword password) {
        LoginResult result = createVerified(fulong, loginInfo, verifyResult, policy, notification, features);
        result.password = password;
        return result;
    }

    /**
     * Each getter returns null when the factory that built this result did not set that field.
     */
    public FulongFeaturesJson getFeatures() {
        return features;
    }

    public FulongContext getFulongClient() {
        return fulongClient;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public FulongNotificationJson getNotification() {
        return notification;
    }

    public FulongPolicySRCJson getPolicySrc() {
        return policySrc;
    }

    public FulongRestPassword getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public FulongVerifyJson getVerifyJson() {
        return verifyJson;
    }

    public String getEmail() {
        return email;
    }
}
