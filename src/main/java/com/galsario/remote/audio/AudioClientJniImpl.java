/*
 * Receives native audio callbacks for the client. The class calls nativeClassInitialize once when
 * it is loaded, and it logs instead of throwing if that fails. The @Keep methods survive code
 * shrinking so they can be found by name, and they wrap their arguments in AudioBufferInfo and
 * hand them to onBuffer, or pass the format up to onFormat.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioClientJniImpl extends AudioClientBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-Audio");

    static {
        // Throwable is caught so that a failing native call, such as a link error, does not abort
        // class initialization.
        try {
            nativeClassInitialize();
        } catch (Throwable th) {
            logger.warn("Failed to initialize AudioClientJniImpl:\n", th);
        }
    }

    private static native void nativeClassInitialize();

    public AudioClientJniImpl(@Nullable AudioClientParams audioClientParams) {
        super(audioClientParams);
    }

    @Keep
    public void onClose() {
        logger.trace("");
        // Close is reported through the normal buffer path as a buffer info with flags 1, zero
        // offset, size and timestamp, and a null buffer.
        onBuffer(new AudioBufferInfo(1, 0, 0, 0L), null);
    }

    @Keep
    public void onData(ByteBuffer buffer, int offset, int size, int flags, long timestamp) {
        onBuffer(new AudioBufferInfo(flags, offset, size, timestamp), buffer);
    }

    @Keep
    @Override
    public void onFormat(@NonNull AudioFormat format) {
        logger.trace("format:{}", format);
        super.onFormat(format);
    }
}
