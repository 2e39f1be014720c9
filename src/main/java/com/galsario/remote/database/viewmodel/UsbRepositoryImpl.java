/*
 * Stores USB redirection rules as AccountEntity2 rows through AccountRepository2 and answers
 * ListenerRegistry calls from them. Every row is filed under the one account id given at
 * construction. register writes a row and unregister deletes one, both keyed by the account id and
 * the rule's key. listListeners and hasListener query the account's rows and filter them by device
 * key in toRules.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.galsario.remote.database.CredentialKey;
import com.galsario.remote.database.room.AccountEntity2;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.AccountRepository2;
import com.galsario.remote.usb.ListenerRegistry;
import com.galsario.remote.usb.UsbRedirectRule;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The signed-in account's USB redirection rules, stored per device key in Room.
 */
public class UsbRepositoryImpl implements ListenerRegistry {
    private static final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final AccountRepository2 repository;
    private final String accountId;

    public UsbRepositoryImpl(AccountRepository2 repository, String accountId) {
        this.repository = repository;
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean register(String deviceKey, UsbRedirectRule rule) {
        // A null rule is refused with false and nothing is written.
        if (rule == null) return false;
        final AccountEntity2 e = new AccountEntity2();
        e.userId = accountId;
        // The row's key is the account id plus rule.getKey(). deviceKey is stored only as a
        // column, and toRules filters on it.
        e.id = rule.getKey();
        e.deviceKey = deviceKey;
        e.vendorId = rule.vendorId;
        e.productId = rule.productId;
        e.serial = rule.serial;
        repository.write(e);
        // The result is true for every non-null rule.
        return true;
    }

    @Override
    public boolean unregister(String deviceKey, UsbRedirectRule rule) {
        if (rule == null) return false;
        // The delete query holds only the account id and the rule key, so deviceKey does not
        // narrow which row is removed.
        repository.deleteByQuery(new CredentialKey(accountId, rule.getKey()));
        return true;
    }

    /** The rules registered for the device key; a null key lists all of the account's rules. */
    @NonNull
    @Override
    public LiveData<List<UsbRedirectRule>> listListeners(String deviceKey) {
        // The mapping re-runs on each emission of the repository query and filters the rows
        // through toRules.
        return Transformations.map(repository.observeByQuery(new CredentialKey(accountId, null)), list -> toRules(list, deviceKey));
    }

    /** Reads on the database executor and waits for it. */
    @Override
    public boolean hasListener(String deviceKey) {
        try {
            // get() blocks the calling thread until the task finishes. Any failure, including
            // interruption or an exception from the lookup, is logged and reported as false.
            return ServerRoomDatabase.executor.submit(() ->
                    !toRules(repository.findByQuery(new CredentialKey(accountId, null)), deviceKey).isEmpty()).get();
        } catch (Exception e) {
            logger.warn("usb rule lookup failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * A null list gives an empty result. A row matches when deviceKey is null or equals the row's
     * deviceKey, so a row stored with a null deviceKey shows up only in a null-key listing. Each
     * match becomes a new rule built from vendor id, product id and serial.
     */
    private static List<UsbRedirectRule> toRules(List<AccountEntity2> list, String deviceKey) {
        final List<UsbRedirectRule> rules = new ArrayList<>();
        if (list == null) return rules;
        for (AccountEntity2 e : list) {
            if (deviceKey == null || deviceKey.equals(e.deviceKey)) rules.add(new UsbRedirectRule(e.vendorId, e.productId, e.serial));
        }
        return rules;
    }
}
