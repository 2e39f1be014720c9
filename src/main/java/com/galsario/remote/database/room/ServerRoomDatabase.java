/*
 * Declares the Room database over all eleven entity tables and hands out one DAO per table from a
 * single shared instance, with two executors for background work.
 */
package com.galsario.remote.database.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Room database, one per process. Writes are queued on executor / writeExecutor.
 */
@Database(entities = {KeyValueEntity.class, AccountEntity.class, SshKeyEntity.class, ChatEntity.class, UserEntity.class,
        CredentialEntity.class, SettingsEntity.class, TaskEntity.class, TaskDetailEntity.class,
        AccountEntity2.class, MessageEntity.class}, version = 1, exportSchema = false)
public abstract class ServerRoomDatabase extends RoomDatabase {
    private static final String NAME = "server_room.db";
    // volatile, so a thread that skips the lock never sees a half-built instance.
    private static volatile ServerRoomDatabase instance;

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    // A single thread, so queued writes run one at a time in the order they were submitted.
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    public abstract KeyValueDao regionDao();

    public abstract AccountDao lookupServerDao();

    public abstract SshKeyDao accountRegionDao();

    public abstract ChatDao chatDao();

    public abstract UserDao userDao();

    public abstract CredentialDao credentialDao();

    public abstract SettingsDao settingsDao();

    public abstract TaskDao taskDao();

    public abstract TaskDetailDao taskDetailDao();

    public abstract AccountDao2 usbDao();

    public abstract MessageDao messageDao();

    public static ServerRoomDatabase getInstance(Context context) {
        // Double-checked locking: the outer check avoids the lock once the database is built, and
        // the inner one stops two racing callers from building two databases.
        if (instance == null) {
            synchronized (ServerRoomDatabase.class) {
                if (instance == null) {
                    // The application context keeps an activity from being held; with no
                    // migration, a version change drops and recreates every table and loses the
                    // stored rows.
                    instance = Room.databaseBuilder(context.getApplicationContext(), ServerRoomDatabase.class, NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
