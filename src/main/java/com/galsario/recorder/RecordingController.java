/*
 * Contract for a recorder that binds optional audio and video sources to an output described by a
 * file-info provider. The recorder is then started and stopped, and it reports progress through a
 * listener. Nested types carry the output file description and the listener callbacks. The int
 * constants give the status, error and flag codes.
 */
package com.galsario.recorder;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RecordingController {
    void start() throws RuntimeException;
    void stop() throws RuntimeException;
    /**
     * The audio and video sources are nullable and raw-typed, so either may be absent and their
     * format types are not checked here.
     */
    void bindSources(@NonNull MediaFileInfoProvider infoProvider,
                     @RecordingFlag int flag,
                     @Nullable StreamSource audio,
                     @Nullable StreamSource video,
                     @Nullable RecorderListener listener) throws IllegalArgumentException;

    class MediaFileInfo {
        public final String relativePath;
        public final String filename;
        public final String mimeType;
        public final String fullName;

        @Override
        public String toString() {
            return "MediaFileInfo{" +
                    "filename='" + filename + '\'' +
                    ", relativePath='" + relativePath + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    ", fullname='" + fullName + '\'' +
                    '}';
        }

        /**
         * Argument order is filename then relativePath, the reverse of the field declarations, so
         * swapping them still compiles but mixes up the two values.
         */
        public MediaFileInfo(String filename, String relativePath, String mimeType, String fullname) {
            this.filename = filename;
            this.relativePath = relativePath;
            this.mimeType = mimeType;
            this.fullName = fullname;
        }
    }

    interface MediaFileInfoProvider {
        @Nullable
        MediaFileInfo getFileInfo();
    }

    interface RecorderListener {
        void onStarted();
        void onError(@RecordingError int error);
        void onFileSaved(String savedFile);
        void onStopped();
    }

    int STATUS_NONE = 0;
    int STATUS_STARTING = 1;
    int STATUS_RUNNING = 2;
    int STATUS_STOPPING = 3;
    int STATUS_ERROR = 4;

    @IntDef
    @Retention(RetentionPolicy.SOURCE)
    @interface RecordingStatus {}

    int ERROR_NONE = 0;
    int ERROR_IO = 1;
    int ERROR_CODEC = 2;

    @IntDef
    @Retention(RetentionPolicy.SOURCE)
    @interface RecordingError {}

    int FLAG_NONE = 0;
    int FLAG_SYNC = 1;

    @IntDef
    @Retention(RetentionPolicy.SOURCE)
    @interface RecordingFlag {}
}
