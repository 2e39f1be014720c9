/*
 * A test helper that first waits for the database's write executor, then observes a LiveData
 * forever and idles the main looper until a value arrives. If no value arrives within 50 rounds of
 * 20 ms, about one second, it returns null.
 */
package com.galsario.remote.database;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.concurrent.atomic.AtomicReference;

/** Reads a Room LiveData once the database's pending writes have run. */
final class RoomLiveData {
    private RoomLiveData() {
    }

    static <T> T read(LiveData<T> data) throws Exception {
        // Waiting on an empty task lets the writes queued before it run first.
        ServerRoomDatabase.writeExecutor.submit(() -> { }).get();
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        for (int i = 0; i < 50 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }
}
