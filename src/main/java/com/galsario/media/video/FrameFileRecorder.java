/*
 * Writes the bytes of each decoded video frame to a file, after first passing the frame on to the
 * wrapped callback. onFormatChanged must run before the first frame, because it supplies the width
 * and height used in file names and resets the frame counter. In LAST mode every frame overwrites
 * one file; in ALL mode each frame gets its own file, numbered from that counter.
 */
package com.galsario.media.video;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameFileRecorder extends DecoderCallback.DelegatingDecoderCallback {
    private final Logger log = LoggerFactory.getLogger("ST-Media");

    private final File                 outputDir;
    private       Decoder.VideoFormat  format;
    private       CaptureMode          captureMode = CaptureMode.LAST;

    private byte[] frameBuffer;
    private int    frameIndex;

    public enum CaptureMode {
        ALL,
        LAST
    }

    public FrameFileRecorder(final DecoderCallback handler, final File outputDir) {
        super(handler);
        this.outputDir = outputDir;
        log.debug("RECORD to <{}>", outputDir);
    }

    public FrameFileRecorder(final DecoderCallback handler) {
        super(handler);
        this.outputDir = Environment.getExternalStorageDirectory();
        log.debug("RECORD to <{}>", outputDir);
    }

    public FrameFileRecorder setCaptureMode(final CaptureMode value) {
        log.trace("value:{}", value);
        this.captureMode = value;
        return this;
    }

    @Override
    public void onFrameDecoded(final Decoder decoder, final Decoder.VideoBufferInfo info, final ByteBuffer frame) {
        // The delegate runs first, before this method moves the buffer's position to read the
        // frame.
        super.onFrameDecoded(decoder, info, frame);
        log.trace("decoder:{} info:{} format:{}", decoder, info, frame);
        // The copy buffer is reallocated only when a frame is larger than the current buffer.
        if (frameBuffer == null || frameBuffer.length < info.size) {
            frameBuffer = new byte[info.size];
        }

        ((Buffer) frame).position(info.offset);
        // Reads info.size bytes, starting at info.offset, into the start of the reusable array.
        frame.get(frameBuffer, 0, info.size);

        log.debug("RECORD frame index:{} offset:{} size:{} pts:{}", frameIndex, info.offset, info.size, info.pts);

        final String fileName;
        if (captureMode == CaptureMode.ALL) {
            // For a 1280x720 format, the fourth frame after a format change becomes
            // galsario_1280_720.frame.3.
            fileName = String.format(Locale.US, "galsario_%d_%d.frame.%d", format.width, format.height, frameIndex);
        } else {
            fileName = String.format(Locale.US, "galsario_%d_%d.frame", format.width, format.height);
        }
        try (OutputStream stream = new FileOutputStream(new File(outputDir, fileName))) {
            stream.write(frameBuffer, 0, info.size);
        } catch (IOException e) {
            log.warn("Failed to output file - {}", e.getMessage());
        }

        frameIndex++;
    }

    @Override
    public void onFormatChanged(final Decoder decoder, final Decoder.VideoFormat format) {
        super.onFormatChanged(decoder, format);
        log.trace("decoder:{} format:{}", decoder, format);
        this.format = format;
        frameIndex = 0;
    }
}
