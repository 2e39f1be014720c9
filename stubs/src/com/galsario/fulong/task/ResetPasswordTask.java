// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongRestPassword;
import com.google.gson.JsonObject;

/**
 * Asks the backend to mail a password-reset link. Body {user_info{email, persistent},
 * app_info{supported, version}}; an unknown email fails with code 100.
 */
public class ResetPasswordTask extends FulongTask {
    public static final int ERR_UNKNOWN_ACCOUNT = 100;
    private final JsonObject body;

    public ResetPasswordTask(FulongContext context, JsonObject body) {
        super(context);
        this.body = body;
    }

    @Override
    protected int request(LocalCloud cloud) {
        JsonObject user = body.getAsJsonObject("user_info");
        FulongRestPassword reset = cloud.resetPassword(user == null || !user.has("email") ? null : user.get("email").getAsString());
        return reset == null ? fail(ERR_UNKNOWN_ACCOUNT, "account not found") : ok(reset);
    }
}
