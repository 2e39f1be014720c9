package com.galsario.media.audio;

/**
 * A sine tone: frequency in Hz, duration in ms, amplitude as a sample value.
 */
public class Tone {
    private final double frequency;
    private final long duration;
    private final double amplitude;

    public Tone(double frequency, long duration, double amplitude) {
        this.frequency = frequency;
        this.duration = duration;
        this.amplitude = amplitude;
    }

    public double getFrequency() {
        return frequency;
    }

    public long getDuration() {
        return duration;
    }

    public double getAmplitude() {
        return amplitude;
    }
}
