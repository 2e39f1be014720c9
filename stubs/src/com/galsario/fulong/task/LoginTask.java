// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import android.util.Base64;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.FulongFeatureSet;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Signs an account in with email and password and verifies the session: on success the context
 * carries the account and its token; a wrong email or password fails with code 3.
 */
public class LoginTask extends FulongTask {
    private final String email;
    private final String password;
    private FulongVerifyJson verifyJson;
    private FulongFeaturesJson features;
    private FulongPolicySRCJson policy;

    public LoginTask(FulongContext context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = cloud.signIn(email, password);
        if (token == null) {
            return fail(LocalCloud.ERR_ACCOUNT, "wrong email or password");
        }
        JsonObject account = cloud.account(token);
        String id = account.get("email").getAsString().toLowerCase(java.util.Locale.ROOT);
        context.setAccount(id, account.get("email").getAsString());
        context.setIdleLogout(account.has("idleLogout") ? account.get("idleLogout").getAsInt() : 0);
        FulongVerifyJson verify = new FulongVerifyJson();
        verify.user = new FulongVerifyJson.FulongUserJson();
        verify.user.name = account.has("name") ? account.get("name").getAsString() : id;
        verify.user.stayLogin = true;
        verify.user.jWTTokens = new FulongVerifyJson.FulongUserJson.JWTTokens();
        verify.user.jWTTokens.accessToken = jwt(account.has("teams") ? account.get("teams").toString() : "{}", token);
        // the stand-in's backend offers the logout call (capability 32)
        verify.backendInfo = new FulongVerifyJson.BackendInfo();
        verify.backendInfo.srcCapability = new FulongFeatureSet();
        verify.backendInfo.srcCapability.add(32);
        verifyJson = verify;
        features = LocalCloud.as(account.get("features"), FulongFeaturesJson.class);
        policy = com.galsario.fulong.task.src.FulongSrcTask.withPush(cloud, LocalCloud.as(account.get("policy"), FulongPolicySRCJson.class));
        context.getAuth().setToken(token);
        return ok(verify);
    }

    private static String jwt(String payload, String token) {
        int flags = Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), flags);
    }

    public FulongVerifyJson getVerifyJson() { return verifyJson; }
    public FulongFeaturesJson getFeatures() { return features; }
    public FulongPolicySRCJson getPolicy() { return policy; }
}
