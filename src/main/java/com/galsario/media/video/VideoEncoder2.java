/*
 * Holds an encoder's sink, source, quality and bitrate calculator behind fluent setters that
 * return this. The stored calculator wraps the one supplied, so the quality in effect when a
 * bitrate is computed scales the base result.
 */
package com.galsario.media.video;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base encoder. configure and start call overridable hooks, and the hooks do nothing here.
 */
public class VideoEncoder2 {
    private static final Logger         log     = LoggerFactory.getLogger("ST-Media");

    public enum Quality {
        HIGH,
        MEDIUM,
        LOW
    }

    protected SurfaceOutput     sink;
    protected EncodedFrameSink       source;
    protected BitrateCalculator bitrateController;
    protected Quality           quality = Quality.MEDIUM;

    public VideoEncoder2() {
        log.trace("");
        // Sets a default so that bitrateController is non-null after construction.
        setBitrateCalculator(new BitrateCalculator.Default());
    }

    /**
     * Hook for subclasses; it receives configure's arguments unchanged.
     */
    protected void onConfigure(final int width, final int height, final int frameRate) {}

    protected void onStart() {}

    public interface EncoderFactory {
        VideoEncoder2 create();
    }

    /**
     * Here this only logs, and returns this for chaining.
     */
    public VideoEncoder2 requestKeyFrame() {
        log.debug("Request key frame");
        return this;
    }

    public VideoEncoder2 setBitrateCalculator(BitrateCalculator calculator) {
        // Quality is read on every call, so a later setQuality still applies. For example, a base
        // of 4,000,001 becomes 2,000,000 for LOW through integer division, becomes 8,000,002 for
        // HIGH, and stays as it is for MEDIUM.
        this.bitrateController = new BitrateCalculator() {
            @Override
            public int calculate(int width, int height, int frameRate) {
                int baseBits = calculator.calculate(width, height, frameRate);
                final Quality current = quality;
                if (current == Quality.LOW) {
                    baseBits /= 2;
                }
                return current == Quality.HIGH ? baseBits * 2 : baseBits;
            }
        };
        return this;
    }

    public VideoEncoder2 setSink(SurfaceOutput sink) {
        this.sink = sink;
        return this;
    }

    public VideoEncoder2 setSource(EncodedFrameSink source) {
        this.source = source;
        return this;
    }

    public VideoEncoder2 setQuality(final Quality quality) {
        this.quality = quality;
        return this;
    }

    public VideoEncoder2 configure(final int width, final int height, final int frameRate) {
        log.trace("+ width:{} height:{} frameRate:{}", width, height, frameRate);
        onConfigure(width, height, frameRate);
        log.trace("-");
        return this;
    }

    public VideoEncoder2 start() {
        log.trace("+");
        onStart();
        log.trace("-");
        return this;
    }
}
