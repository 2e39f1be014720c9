/*
 * Maps an account string to the form used to key persisted lookup records.
 */
package com.galsario.remote.lookup;

public interface AccountMapper {
    String mapAccount(String account);
}
