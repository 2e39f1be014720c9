/*
 * Opens an Android MediaMuxer that writes to the given file descriptor in the given container
 * format.
 */
package com.galsario.recorder;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaMuxerFactory {

    public static MediaMuxer create(FileDescriptor fd, int format) throws IOException {
        return new MediaMuxer(fd, format);
    }
}
