/*
 * Asks the system media scanner to scan files, connecting only when a scan is requested. Requests
 * are held in a map keyed by path. Each request is scanned at once if the connection is already
 * up; otherwise it is scanned when the connection callback runs. Each completed scan removes its
 * map entry, and the helper disconnects once the map is empty. Access to the map is synchronized
 * on the connection object, which serves as the shared lock.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    // requests older than this no longer count as pending
    private final static long PENDING_TIMEOUT_MS = 60000L;

    private class PendingScan {
        public final String path;
        public final String mimeType;
        public final long startTime;

        public PendingScan(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            this.startTime = SystemClock.elapsedRealtime();
        }

        public void scan(MediaScannerConnection connection) {
            connection.scanFile(path, mimeType);
        }
    }

    /**
     * Keyed by path, so a second request for the same path replaces the first one and resets its
     * start time.
     */
    private HashMap<String, PendingScan> pendingScans = new HashMap<>();
    private final MediaScannerConnection connection;

    public MediaScanHelper(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    /**
     * Returns true only if at least one entry is younger than PENDING_TIMEOUT_MS. For example, a
     * request made at 1000 ms of elapsed time counts until 61000 ms. Older entries stay in the
     * map; they just stop counting as pending.
     */
    public boolean hasPendingScan() {
        synchronized (connection) {
            if (pendingScans.isEmpty())
                return false;

            final long nowInMs = SystemClock.elapsedRealtime();

            for (final PendingScan scan : pendingScans.values()) {
                if (nowInMs < scan.startTime + PENDING_TIMEOUT_MS)
                    return true;
            }
        }

        return false;
    }

    public void requestScan(String path, String mimeType) {
        logger.debug("path:{}, minetype:{}", path, mimeType);

        synchronized (connection) {
            PendingScan pendingScan = new PendingScan(path, mimeType);

            pendingScans.put(pendingScan.path, pendingScan);

            // When the connection is not yet up, the request waits in the map and is sent by
            // onMediaScannerConnected.
            if (connection.isConnected())
                pendingScan.scan(connection);
            else
                connection.connect();
        }
    }

    public void release() {
        logger.info("");
        connection.disconnect();
    }

    // MediaScannerConnectionClient

    @Override
    public void onMediaScannerConnected() {
        logger.info("");

        synchronized (connection) {
            // Sends every entry in the map, including any entries queued while the connection was
            // down.
            for (final PendingScan pendingScan : pendingScans.values())
                pendingScan.scan(connection);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        logger.debug("path:{}", path);

        PendingScan scan;

        synchronized (connection) {
            // The map is keyed by the path the scanner reports, so a completion only clears an
            // entry if that path equals the requested path exactly.
            scan = pendingScans.remove(path);
        }

        if (scan == null)
            logger.warn("Missing request for path:{}", path);

        // Disconnecting when nothing is left means the next requestScan finds no connection and
        // calls connect again.
        if (pendingScans.size() == 0)
            release();
    }
}
