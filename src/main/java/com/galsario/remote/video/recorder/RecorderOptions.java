/*
 * Holds recording settings as final fields, set once through Builder.build, which copies whatever
 * the builder holds at that moment and checks nothing. Provider lets other code hand out a fresh
 * options object on request.
 */
package com.galsario.remote.video.recorder;

/**
 * Settings of session recording: whether it is on, the size limit (0 none), where files go (an
 * absolute path and the same place relative to the shared storage root) and whether an
 * administrator's rule set them.
 */
public class RecorderOptions {
    public interface Provider {
        RecorderOptions createRecorder();
    }

    public final boolean enabled;
    public final long maxSizeBytes;
    public final String absolutePath;
    public final String relativePath;
    public final boolean fromRule;

    /**
     * Reads the builder's fields directly, so a builder can be changed and built again to get
     * another, independent object.
     */
    private RecorderOptions(Builder b) {
        this.enabled = b.enabled;
        this.maxSizeBytes = b.maxSizeBytes;
        this.absolutePath = b.absolutePath;
        this.relativePath = b.relativePath;
        this.fromRule = b.fromRule;
    }

    /**
     * Fields left unset keep Java defaults: false for both flags, 0 for the size (no limit) and
     * null for both paths.
     */
    public static class Builder {
        private boolean enabled;
        private long maxSizeBytes;
        private String absolutePath;
        private String relativePath;
        private boolean fromRule;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setMaxSizeBytes(long maxSizeBytes) {
            this.maxSizeBytes = maxSizeBytes;
            return this;
        }

        public Builder setAbsolutePath(String absolutePath) {
            this.absolutePath = absolutePath;
            return this;
        }

        public Builder setRelativePath(String relativePath) {
            this.relativePath = relativePath;
            return this;
        }

        public Builder setFromRule(boolean fromRule) {
            this.fromRule = fromRule;
            return this;
        }

        public RecorderOptions build() {
            return new RecorderOptions(this);
        }
    }

    @Override
    public String toString() {
        // Prints both paths inside quotes, so an unset path shows as 'null'.
        return "RecorderOptions{enabled=" + enabled + ", maxSizeBytes=" + maxSizeBytes + ", absolutePath='" + absolutePath
                + "', relativePath='" + relativePath + "', fromRule=" + fromRule + '}';
    }
}
