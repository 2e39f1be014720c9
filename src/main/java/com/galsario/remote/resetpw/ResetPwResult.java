package com.galsario.remote.resetpw;

import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.remote.BaseResult;

/**
 * Outcome of a password-reset request: 0 when the link was sent, 2 proxy authorization needed,
 * 4/5/6 certificate problems, 100 unknown account, else the backend's code and message.
 */
public class ResetPwResult extends BaseResult {
    private final FulongRestPassword reset;

    public ResetPwResult(int resultCode, FulongRestPassword reset) {
        super(resultCode);
        this.reset = reset;
    }

    public FulongRestPassword getReset() {
        return reset;
    }
}
