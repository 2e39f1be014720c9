/*
 * Maps UserAccountItem entities to rows of the USER_ACCOUNT_ITEM table for greenDAO's AbstractDao.
 * The primary key is not the first column: the id sits at ordinal 4, so it is bound to parameter 5
 * and read from cursor column offset + 4. The lookup JSON object is stored as text through a
 * LookupJsonConverter. bindValues, readEntity and the Properties ordinals must stay in the same
 * order.
 */
package com.galsario.remote.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsario.fulong.json.FulongLookupJson;

public class UserAccountItemDao extends org.greenrobot.greendao.AbstractDao<UserAccountItem, Long> {

    public static final String TABLENAME = "USER_ACCOUNT_ITEM";

    /**
     * Column descriptors in ordinal order; IdProperty, at ordinal 4 and column _id, is the only
     * one flagged as primary key.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property UserNameProperty =
                new org.greenrobot.greendao.Property(0, String.class, "userName", false, "USER_NAME");
        public final static org.greenrobot.greendao.Property UserAccountProperty =
                new org.greenrobot.greendao.Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static org.greenrobot.greendao.Property AddressProperty =
                new org.greenrobot.greendao.Property(2, String.class, "address", false, "ADDRESS");
        public final static org.greenrobot.greendao.Property UserPasswordProperty =
                new org.greenrobot.greendao.Property(3, String.class, "userPassword", false, "USER_PASSWORD");
        public final static org.greenrobot.greendao.Property IdProperty =
                new org.greenrobot.greendao.Property(4, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property LookupJsonProperty =
                new org.greenrobot.greendao.Property(5, String.class, "lookupJson", false, "LOOKUP_JSON");
        public final static org.greenrobot.greendao.Property ClientVersionProperty =
                new org.greenrobot.greendao.Property(6, String.class, "clientVersion", false, "CLIENT_VERSION");
        public final static org.greenrobot.greendao.Property UpdateTimeProperty =
                new org.greenrobot.greendao.Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static org.greenrobot.greendao.Property LoginModeProperty =
                new org.greenrobot.greendao.Property(8, int.class, "loginMode", false, "LOGIN_MODE");
    }

    /**
     * Shared by both bindValues overloads and readEntity to turn a FulongLookupJson into its
     * stored string and back.
     */
    private com.galsario.remote.utils.LookupJsonConverter lookupJsonConverter = new com.galsario.remote.utils.LookupJsonConverter();


    protected UserAccountItemDao() {
        super(null, null);
    }

    /**
     * Binds parameters ordinal+1 after clearing earlier bindings, so each null reference field
     * leaves its column NULL; updateTime and loginMode are primitives and are bound every time.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, UserAccountItem entity) {
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        String userPassword = entity.getUserPassword();
        if (userPassword != null) {
            stmt.bindString(4, userPassword);
        }

        // The key is bound in fifth position, e.g. id 7 goes to parameter 5; a null id leaves it
        // NULL, and updateKeyAfterInsert later sets the id from the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }

        // The JSON object is written as the converter's string form; a null object leaves
        // LOOKUP_JSON NULL and reads back as null.
        FulongLookupJson lookupJson = entity.getLookupJson();
        if (lookupJson != null) {
            stmt.bindString(6, lookupJsonConverter.convertToDatabaseValue(lookupJson));
        }

        String clientVersion = entity.getClientVersion();
        if (clientVersion != null) {
            stmt.bindString(7, clientVersion);
        }
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getLoginMode());
    }

    /**
     * Mirror of the overload above for the platform SQLiteStatement; both must bind the same
     * fields to the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccountItem entity) {
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        String userPassword = entity.getUserPassword();
        if (userPassword != null) {
            stmt.bindString(4, userPassword);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }

        FulongLookupJson lookupJson = entity.getLookupJson();
        if (lookupJson != null) {
            stmt.bindString(6, lookupJsonConverter.convertToDatabaseValue(lookupJson));
        }

        String clientVersion = entity.getClientVersion();
        if (clientVersion != null) {
            stmt.bindString(7, clientVersion);
        }
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getLoginMode());
    }

    /**
     * Reads the key from the fifth column of the entity's range, offset + 4, not offset + 0; a
     * NULL there returns null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    /**
     * Rebuilds the entity from columns offset to offset + 8 in constructor order; e.g. with offset
     * 0 the id comes from column 4 and the lookup JSON from column 5 via the converter. NULL
     * reference columns become null, while updateTime and loginMode are read without a null check.
     */
    @Override
    public UserAccountItem readEntity(Cursor cursor, int offset) {
        UserAccountItem entity = new UserAccountItem(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPassword
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
                cursor.isNull(offset + 5) ? null : lookupJsonConverter.convertToEntityProperty(cursor.getString(offset + 5)), // lookupJson
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clientVersion
                cursor.getLong(offset + 7), // updateTime
                cursor.getInt(offset + 8) // loginMode
        );
        return entity;
    }

    /**
     * Writes the new row id into the entity and returns it as the key, so the entity carries the
     * key the database assigned.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserAccountItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields null instead of throwing.
     */
    @Override
    public Long getKey(UserAccountItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
