/*
 * Maps ServerBean entities to rows of the SERVER_BEAN table for greenDAO's AbstractDao. The
 * Properties table fixes each column's ordinal, Java name and column name. bindValues writes an
 * entity's fields into statement parameters ordinal+1, and readEntity reads them back from cursor
 * columns offset+ordinal, so the three must keep the same order. The session type is stored as
 * text through a SessionTypeConverter held by the DAO. The row id assigned on insert is written
 * back into the entity as its key.
 */
package com.galsario.remote.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.SessionTypeConverter;

public class ServerBeanDao extends org.greenrobot.greendao.AbstractDao<ServerBean, Long> {

    public static final String TABLENAME = "SERVER_BEAN";

    /**
     * Column descriptors: the first argument is the ordinal used as the cursor column index, and
     * only Id is marked as the primary key, stored in the _id column.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property Id =
                new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property ClientUserAccountProperty =
                new org.greenrobot.greendao.Property(1, String.class, "clientUserAccount", false, "CLIENT_USER_ACCOUNT");
        public final static org.greenrobot.greendao.Property AddressProperty =
                new org.greenrobot.greendao.Property(2, String.class, "address", false, "ADDRESS");
        public final static org.greenrobot.greendao.Property SessionStartTimeProperty =
                new org.greenrobot.greendao.Property(3, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static org.greenrobot.greendao.Property SessionTypeProperty =
                new org.greenrobot.greendao.Property(4, String.class, "sessionType", false, "SESSION_TYPE");
        public final static org.greenrobot.greendao.Property MacNameProperty =
                new org.greenrobot.greendao.Property(5, String.class, "macName", false, "MAC_NAME");
        public final static org.greenrobot.greendao.Property HostNameProperty =
                new org.greenrobot.greendao.Property(6, String.class, "hostName", false, "HOST_NAME");
        /**
         * The hardware address is the one blob column; it is bound with bindBlob and read with
         * getBlob, e.g. ordinal 7 goes to parameter 8 and cursor column offset+7.
         */
        public final static org.greenrobot.greendao.Property MacHWAddrProperty =
                new org.greenrobot.greendao.Property(7, byte[].class, "macHWAddr", false, "MAC_HWADDR");
        public final static org.greenrobot.greendao.Property MacPortProperty =
                new org.greenrobot.greendao.Property(8, int.class, "macPort", false, "MAC_PORT");
        public final static org.greenrobot.greendao.Property MacResolutionProperty =
                new org.greenrobot.greendao.Property(9, String.class, "macResolution", false, "MAC_RESOLUTION");
        public final static org.greenrobot.greendao.Property MacSharedTokenProperty =
                new org.greenrobot.greendao.Property(10, String.class, "macSharedToken", false, "MAC_SHARED_TOKEN");
        public final static org.greenrobot.greendao.Property MacSharedCategoryProperty =
                new org.greenrobot.greendao.Property(11, int.class, "macSharedCategory", false, "MAC_SHARED_CATEGORY");
        public final static org.greenrobot.greendao.Property MacUidProperty =
                new org.greenrobot.greendao.Property(12, String.class, "macUid", false, "MAC_UID");
        public final static org.greenrobot.greendao.Property MacServerTypeProperty =
                new org.greenrobot.greendao.Property(13, int.class, "macServerType", false, "MAC_SERVER_TYPE");
    }

    /**
     * One converter instance serves both directions: convertToDatabaseValue when binding parameter
     * 5 and convertToEntityProperty when reading ordinal 4.
     */
    private SessionTypeConverter sessionTypeConverter = new SessionTypeConverter();


    protected ServerBeanDao() {
        super(null, null);
    }

    /**
     * Fills an insert or update statement with the entity's fields. clearBindings runs first, so a
     * parameter left unbound is NULL rather than a value left over from the previous entity; every
     * null reference field is left unbound. The primitive fields sessionStartTime, macPort,
     * macSharedCategory and macServerType are bound every time.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ServerBean entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL; after an insert, updateKeyAfterInsert stores the row
        // id into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String clientUserAccount = entity.getClientUserAccount();
        if (clientUserAccount != null) {
            stmt.bindString(2, clientUserAccount);
        }

        // The address column is filled from getMacIP, and readEntity passes it back as the third
        // constructor argument.
        String address = entity.getMacIP();
        if (address != null) {
            stmt.bindString(3, address);
        }
        stmt.bindLong(4, entity.getSessionStartTime());

        Session.SESSION_TYPE sessionType = entity.getSessionType();
        if (sessionType != null) {
            // The enum is stored as the converter's text form; a null type leaves SESSION_TYPE
            // NULL, which readEntity turns back into null.
            stmt.bindString(5, sessionTypeConverter.convertToDatabaseValue(sessionType));
        }

        String macName = entity.getMacName();
        if (macName != null) {
            stmt.bindString(6, macName);
        }

        String hostName = entity.getHostName();
        if (hostName != null) {
            stmt.bindString(7, hostName);
        }

        byte[] macHWAddr = entity.getMacHWAddr();
        if (macHWAddr != null) {
            stmt.bindBlob(8, macHWAddr);
        }
        stmt.bindLong(9, entity.getMacPort());

        String macResolution = entity.getMacResolution();
        if (macResolution != null) {
            stmt.bindString(10, macResolution);
        }

        String macSharedToken = entity.getMacSharedToken();
        if (macSharedToken != null) {
            stmt.bindString(11, macSharedToken);
        }
        stmt.bindLong(12, entity.getMacSharedCategory());

        String macUid = entity.getMacUid();
        if (macUid != null) {
            stmt.bindString(13, macUid);
        }
        stmt.bindLong(14, entity.getMacServerType());
    }

    /**
     * Same binding for the platform SQLiteStatement; any column added or reordered must change
     * both overloads identically.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String clientUserAccount = entity.getClientUserAccount();
        if (clientUserAccount != null) {
            stmt.bindString(2, clientUserAccount);
        }

        String address = entity.getMacIP();
        if (address != null) {
            stmt.bindString(3, address);
        }
        stmt.bindLong(4, entity.getSessionStartTime());

        Session.SESSION_TYPE sessionType = entity.getSessionType();
        if (sessionType != null) {
            stmt.bindString(5, sessionTypeConverter.convertToDatabaseValue(sessionType));
        }

        String macName = entity.getMacName();
        if (macName != null) {
            stmt.bindString(6, macName);
        }

        String hostName = entity.getHostName();
        if (hostName != null) {
            stmt.bindString(7, hostName);
        }

        byte[] macHWAddr = entity.getMacHWAddr();
        if (macHWAddr != null) {
            stmt.bindBlob(8, macHWAddr);
        }
        stmt.bindLong(9, entity.getMacPort());

        String macResolution = entity.getMacResolution();
        if (macResolution != null) {
            stmt.bindString(10, macResolution);
        }

        String macSharedToken = entity.getMacSharedToken();
        if (macSharedToken != null) {
            stmt.bindString(11, macSharedToken);
        }
        stmt.bindLong(12, entity.getMacSharedCategory());

        String macUid = entity.getMacUid();
        if (macUid != null) {
            stmt.bindString(13, macUid);
        }
        stmt.bindLong(14, entity.getMacServerType());
    }

    /**
     * The key sits in the first column of the entity's range, so it is read at offset + 0; a NULL
     * key gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds the entity from the cursor columns starting at offset, in constructor order matching
     * the property ordinals; e.g. with offset 0 the macPort is read from column 8. Reference
     * columns map NULL to null. The primitive columns at offsets 3, 8, 11 and 13 are read without
     * a null check, matching bindValues, which always binds them.
     */
    @Override
    public ServerBean readEntity(Cursor cursor, int offset) {
        ServerBean entity = new ServerBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clientUserAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
                cursor.getLong(offset + 3), // sessionStartTime
                cursor.isNull(offset + 4) ? null : sessionTypeConverter.convertToEntityProperty(cursor.getString(offset + 4)), // sessionType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // macName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hostName
                cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // macHWAddr
                cursor.getInt(offset + 8), // macPort
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // macResolution
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // macSharedToken
                cursor.getInt(offset + 11), // macSharedCategory
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // macUid
                cursor.getInt(offset + 13) // macServerType
        );
        return entity;
    }

    /**
     * Copies the SQLite row id into the entity and returns it as the key, e.g. rowId 42 sets id 42
     * and yields 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(ServerBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for an entity whose id is unset.
     */
    @Override
    public Long getKey(ServerBean entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }
}
