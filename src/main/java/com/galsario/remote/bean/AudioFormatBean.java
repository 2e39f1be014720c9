package com.galsario.remote.bean;

/** PCM format of a session's audio: sample rate (Hz), channel count and bits per sample. */
public class AudioFormatBean {
    public int sampleRate;
    public int channels;
    public int bitsPerSample;

    public AudioFormatBean(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }
}
