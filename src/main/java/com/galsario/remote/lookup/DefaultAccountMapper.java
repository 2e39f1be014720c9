/*
 * Maps an account by delegating to AccountUtils.buildKey, passing false and null as the other
 * arguments.
 */
package com.galsario.remote.lookup;

import com.galsario.remote.utils.AccountUtils;

public class DefaultAccountMapper implements AccountMapper {

    @Override
    public String mapAccount(String account) {
        return AccountUtils.buildKey(false, account, null);
    }
}
