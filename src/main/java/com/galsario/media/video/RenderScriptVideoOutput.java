/*
 * Shows decoded YV12 frames on a surface by converting them to RGBA with RenderScript's YUV-to-RGB
 * intrinsic. onFormatChanged creates the input and output allocations, so it must run before the
 * first frame arrives, and it rebuilds them when the frame size changes. onFrameDecoded copies
 * each frame's bytes into the input allocation, runs the conversion and sends the RGBA result to
 * the surface. That surface is bound to the output allocation on the first frame after it attaches
 * or after the allocations are rebuilt.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.KITKAT)
public class RenderScriptVideoOutput extends BaseVideoRenderer {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final RenderScript renderScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgb;

    private Allocation yuvAllocation;
    private Allocation rgbaAllocation;

    // video frame
    private int width;
    private int height;
    /**
     * Starting at -1 means the first format's rotation is recorded and logged.
     */
    private int rotation = -1;
    private Surface surface;
    /**
     * This is true once the current surface is bound to the current RGBA allocation. It is reset
     * when either of them changes.
     */
    private boolean surfaceBound;
    /**
     * A staging array reused across frames. It is reallocated only when a frame is larger than it.
     */
    private byte[] yuvBuffer;

    public RenderScriptVideoOutput(GestureSource source, Context context) {
        super(source);
        logger.trace("");
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Formats up to count bytes from offset as space-separated upper-case hex, starting a new line
     * after every 16 bytes. Count is clamped to the bytes left in the array, so 20 bytes give one
     * line of 16 and one of 4.
     */
    private String toHex(byte[] data, int offset, int count) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0, count2 = Math.min(count, data.length-offset); i < count2; ) {
            stringBuffer.append(String.format(Locale.US, "%02X ", data[offset + i]));
            i++;
            if (i % 16 == 0) {
                stringBuffer.append("\n");
            }
        }
        return stringBuffer.toString().trim();
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");
        this.surface = surface;
        // A newly attached surface has to be bound again, which happens on the next frame.
        this.surfaceBound = false;
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        this.surface = null;
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer outputBuffer) {
        super.onFrameDecoded(decoder, info, outputBuffer);

        // With no surface attached, the frame is dropped before any allocation is touched.
        if (surface == null) {
            return;
        }

        if (!surfaceBound) {
            surfaceBound = true;
            // Binding is deferred to here because the allocation may have been recreated since the
            // surface attached.
            rgbaAllocation.setSurface(surface);
        }

        if (yuvBuffer == null || yuvBuffer.length < info.size) {
            yuvBuffer = new byte[info.size];
        }
        ((Buffer) outputBuffer).position(info.offset);
        outputBuffer.get(yuvBuffer, 0, info.size);
        yuvAllocation.copyFrom(yuvBuffer);

        // The conversion reads the input set in onFormatChanged, and ioSend then pushes the RGBA
        // output to the bound surface.
        yuvToRgb.forEach(rgbaAllocation);
        rgbaAllocation.ioSend();
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat videoFormat) {
        super.onFormatChanged(decoder, videoFormat);

        // The allocations depend only on frame size, so they are rebuilt only when width or height
        // changes.
        if (width != videoFormat.width || height != videoFormat.height) {
            width = videoFormat.width;
            height = videoFormat.height;
            logger.info("Video size changed {}x{}", width, height );
            Type.Builder typeBuilder = new Type.Builder(renderScript, Element.YUV(renderScript));
            typeBuilder.setX(width);
            typeBuilder.setY(height);
            typeBuilder.setYuvFormat(ImageFormat.YV12);
            // The previous allocation is destroyed before it is replaced, which frees its memory.
            if (yuvAllocation != null) {
                yuvAllocation.destroy();
            }
            yuvAllocation = Allocation.createTyped(renderScript, typeBuilder.create(), Allocation.USAGE_SCRIPT);
            yuvToRgb.setInput(yuvAllocation);

            Type.Builder rgbaBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            rgbaBuilder.setX(width);
            rgbaBuilder.setY(height);
            if (rgbaAllocation != null) {
                rgbaAllocation.destroy();
            }
            // USAGE_IO_OUTPUT lets this allocation send frames to a Surface. Resetting
            // surfaceBound makes the next frame bind the surface to this new allocation.
            rgbaAllocation = Allocation.createTyped(renderScript, rgbaBuilder.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
            surfaceBound = false;
        }

        if (rotation != videoFormat.rotate) {
            rotation = videoFormat.rotate;
            logger.info("Video rotation changed {}", rotation);
        }
    }

    /**
     * Logs the bytes at debug level as lower-case hex, 16 per line, and count is clamped to the
     * array. The remainder is logged at the end, which is an empty line when count is a multiple
     * of 16.
     */
    public void logBytes(byte[] bytes, int offset, int length) {
        int count = Math.min(length, bytes.length - offset);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i<count; ) {
            stringBuffer.append(String.format(Locale.US, "%02x", bytes[offset+i]));
            i++;
            if (i % 16 == 0) {
                logger.debug(stringBuffer.toString());
                stringBuffer =  new StringBuffer();
            } else {
                stringBuffer.append(" ");
            }
        }
        logger.debug(stringBuffer.toString());
    }
}
