package com.galsario.remote.login;

import androidx.annotation.Nullable;

import com.galsario.remote.AccountItem;
import com.galsario.remote.TeamIds;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserDao;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.database.utils.AccountConverter;
import com.galsario.remote.database.utils.AccountRecordMapper;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.CryptoStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remembered accounts and which of them was used last. Reads and writes run on the database's
 * write executor, so callers may be on the main thread.
 */
public class AccountStore {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    private final UserDao dao;
    private final CryptoStore prefs;
    private final AppPreferences settings;

    public AccountStore(UserDao dao, AppPreferences settings) {
        this.dao = dao;
        this.prefs = settings.getCryptoStore();
        this.settings = settings;
    }

    AccountRecord toRecord(AccountItem account) {
        final AccountRecord record = new AccountRecord(account.getAccountKey())
                .setAccountId(account.accountId)
                // the sign-in email, as the account id holds it
                .setEmail(account.accountId)
                .setRegion(account.region)
                .setGateway(account.normalizedHost)
                .setSpecial(account.isSpecialAccount);
        record.setCredentials(null, account.displayName, null);
        if (account.isActiveInfoValid()) {
            // the team picked for this account, as "stb,sos,sta" (TeamIds.parse reads it back)
            final TeamIds team = new TeamIds();
            team.stbTeamId = account.getStbTeamId();
            team.sosTeamId = account.getSosTeamId();
            team.staTeamId = account.getStaTeamId();
            record.setTeamId(team.toString());
        }
        // the sign-in mode the stored-account queries filter on: the form's, standard (0) or remote (1)
        record.getAuthTypes().add(settings.getLoginMode());
        return record;
    }

    /** The account signed in or picked last, as stored; null when none is. */
    @Nullable
    public AccountItem getLastAccount() {
        final String last = prefs.getAccount();
        if (last == null) {
            return null;
        }
        try {
            for (UserEntity e : ServerRoomDatabase.writeExecutor.submit(dao::findAll).get()) {
                final AccountRecord record = AccountConverter.toRecord(e);
                if (last.equals(record.getAccountId())) {
                    return AccountRecordMapper.toAccountItem(record);
                }
            }
        } catch (Exception e) {
            LOG.warn("read accounts failed:\n", e);
        }
        return null;
    }

    /** Stores the account, replacing a stored one; asLast makes it the one offered first. */
    public void save(AccountItem account, boolean asLast) {
        final UserEntity entity = AccountConverter.toEntity(toRecord(account));
        ServerRoomDatabase.writeExecutor.execute(() -> dao.write(entity));
        if (asLast) {
            prefs.setAccount(account.accountId);
        }
    }

    /** Stores the account unless it is stored already, and makes it the one offered first. */
    public void add(AccountItem account) {
        final UserEntity entity = AccountConverter.toEntity(toRecord(account));
        ServerRoomDatabase.writeExecutor.execute(() -> dao.insert(entity));
        prefs.setAccount(account.accountId);
    }

    public void select(AccountItem account) {
        prefs.setAccount(account.accountId);
    }

    public void remove(AccountItem account) {
        final String key = account.getAccountKey();
        ServerRoomDatabase.writeExecutor.execute(() -> dao.delete(key));
        if (account.accountId != null && account.accountId.equals(prefs.getAccount())) {
            prefs.setAccount(null);
        }
    }
}
