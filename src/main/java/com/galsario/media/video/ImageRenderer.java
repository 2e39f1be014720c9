/*
 * Draws frames received through an ImageReader onto any number of output surfaces. The work runs
 * on a dedicated "render" HandlerThread that owns the reader, the surface map, the current bitmap
 * and the configured size; public calls mostly post runnables there, so they run in call order.
 * setSize must come before start, which creates the reader and hands its input surface to the
 * upstream SurfaceCallback. For each new image, the hardware buffer is wrapped in a Bitmap on API
 * 29 and up, and then the draw listeners run. The built-in first listener redraws every added
 * surface with its crop and rotation, scaled to that surface.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.M)
public class ImageRenderer implements SurfaceCallback.SurfaceEventCallback {
    private static final Logger            LOG          = LoggerFactory.getLogger("ST-Media");
    /**
     * The most images the reader lets the renderer hold at once; each acquired image is closed
     * before the next is handled.
     */
    private static final int               MAX_IMAGES   = 2;

    private final Handler                  handler;
    private final int                      format;

    private ImageReader                    reader;
    /**
     * These listeners run after each new image; the constructor puts the redraw-all-surfaces
     * listener first.
     */
    private final List<DrawListener>       callbacks    = new ArrayList<>();
    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            LOG.trace("");
            try (Image image = reader.acquireLatestImage()) {
                if (image != null) {
                    LOG.trace("image:{} format:{} width:{} height:{} timestamp:{}",
                            image, image.getFormat(), image.getWidth(),
                            image.getHeight(), image.getTimestamp());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
                        LOG.trace("format:{} width:{} height:{} usage:0x{}",
                                hardwareBuffer.getFormat(), hardwareBuffer.getWidth(),
                                hardwareBuffer.getHeight(), Long.toHexString(hardwareBuffer.getUsage()));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && image.getHardwareBuffer() != null) {
                        // The previous bitmap is recycled before it is replaced by one wrapping
                        // the new image's hardware buffer. Below API 29, bitmap stays null and
                        // onSurfaceReady draws nothing.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = Bitmap.wrapHardwareBuffer(image.getHardwareBuffer(), null);
                        if (bitmap != null) {
                            LOG.trace("bitmap={} size={}x{} config=<{}>", bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        }
                    }
                    for (DrawListener l : callbacks) {
                        if (l != null) {
                            l.onDraw();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while handling an image only logs a warning, so the render thread
                // keeps serving later images.
                LOG.warn("Failed to process image - {}", ex.getMessage());
            }
        }
    };

    /**
     * Per-output settings, each applied on the render thread: rotation in degrees, a crop
     * rectangle in bitmap pixels, and a listener that is told after each draw to that surface.
     */
    private static class SurfaceState {
        public int                    rotation;
        public Rect                   crop;
        public DrawListener callback;
    }

    private final Map<Surface, SurfaceState> surfaces = new HashMap<>();
    private Bitmap                           bitmap;
    private int                              width;
    private int                              height;
    private final SurfaceCallback upstream;

    public ImageRenderer(final SurfaceCallback upstream) {
        this(upstream, ImageFormat.PRIVATE);
    }

    public ImageRenderer(final SurfaceCallback upstream, final int format) {
        LOG.trace("");
        this.upstream = upstream;
        this.format = format;
        // Built-in listener that redraws every added surface on each new image. It runs from
        // onImageAvailable on the render thread, so onSurfaceReady draws inline instead of
        // posting.
        this.callbacks.add(new DrawListener() {
            @Override
            public void onDraw() {
                for (final Surface surface : surfaces.keySet()) {
                    onSurfaceReady(surface);
                }
            }
        });
        // All posted work and the reader's image callbacks run on this thread's looper; finalize
        // quits it.
        final HandlerThread thread = new HandlerThread("render");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    private boolean hasReader() {
        return reader != null;
    }

    public void flushRender() {
        HandlerSync.flush(handler);
    }

    @Override
    public void onSurfaceChanged(final @NonNull Surface surface, final int rotation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputScale");
                SurfaceState entry = surfaces.get(surface);
                if (entry != null) {
                    entry.rotation = rotation;
                }
            }
        });
    }

    @Override
    public void addDrawListener(@NonNull final DrawListener callback) {
        LOG.trace("cb:{}", callback);
        this.callbacks.add(callback);
    }

    @Override
    public void onSurfaceReady(final @NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDraw");
                if (bitmap == null) {
                    LOG.warn("no image");
                    return;
                }
                // Draws to a hardware-accelerated canvas; nothing is drawn when no canvas is
                // returned.
                Canvas canvas = surface.lockHardwareCanvas();
                if (canvas != null) {
                    SurfaceState entry = surfaces.get(surface);
                    int canvasWidth = bitmap.getWidth();
                    int canvasHeight = bitmap.getHeight();
                    // The matrix is built in this order: shift the crop's corner to the origin,
                    // rotate, shift back into view, then scale to the canvas. canvasWidth and
                    // canvasHeight track the size of the source area at each stage.
                    Matrix matrix = new Matrix();
                    if (entry != null) {
                        if (entry.crop != null) {
                            canvasWidth = entry.crop.width();
                            canvasHeight = entry.crop.height();
                            matrix.postTranslate(-entry.crop.left, -entry.crop.top);
                        }
                    }
                    if (entry != null) {
                        if (entry.rotation != 0) {
                            // Rotation is about the origin, so the picture lands outside the
                            // positive quadrant and is moved back by the source size. For example,
                            // a 1920x1080 bitmap at 90 degrees spans -1080..0 horizontally, and a
                            // transX of 1080 brings it to 0..1080. Remainders other than 90, 180
                            // and 270 add no shift.
                            int quadrant = entry.rotation % 360;
                            matrix.postRotate(entry.rotation);
                            int transX = 0;
                            int transY = 0;
                            switch (quadrant) {
                                case 90:
                                    transX = canvasHeight;
                                    break;
                                case 180:
                                    transX = canvasWidth;
                                    transY = canvasHeight;
                                    break;
                                case 270:
                                    transY = canvasWidth;
                                    break;
                            }
                            matrix.postTranslate(transX, transY);
                            // A quarter turn swaps the dimensions: with 1920 and 1080 the sum is
                            // 3000, giving 1080 wide and 1920 tall.
                            if (entry.rotation % 180 != 0) {
                                int size = canvasWidth + canvasHeight;
                                canvasWidth = size - canvasWidth;
                                canvasHeight = size - canvasHeight;
                            }
                        }
                    }
                    // Stretches the source area to fill the canvas on each axis separately. For
                    // example, 1080x1920 onto 720x1280 scales both axes by two thirds; the aspect
                    // ratio changes when the two shapes differ.
                    matrix.postScale((float) canvas.getWidth() / canvasWidth, (float) canvas.getHeight() / canvasHeight);
                    canvas.drawBitmap(bitmap, matrix, null);
                    LOG.trace("draw bitmap={}", bitmap);
                    surface.unlockCanvasAndPost(canvas);
                    // The per-surface listener is told only after the frame has been posted.
                    if (entry != null && entry.callback != null) {
                        entry.callback.onDraw();
                    }
                }
            }
        };
        // Runs inline on the render thread, so calls from the image callback draw at once; from
        // any other thread the draw is queued.
        if (handler.getLooper() != Looper.myLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void removeSurface(final @NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDetachSurface");
                surfaces.remove(surface);
            }
        });
    }

    @Override
    public void setDrawListener(@NonNull final Surface surface, final @Nullable DrawListener callback) {
        LOG.trace("surface:{} cb:{}", surface, callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCallback");
                SurfaceState entry = surfaces.get(surface);
                if (entry != null) {
                    entry.callback = callback;
                }
            }
        });
    }

    @Override
    public void removeDrawListener(@NonNull final DrawListener callback) {
        LOG.trace("cb:{}", callback);
        this.callbacks.remove(callback);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");
        if (hasReader()) {
            stop();
        }
        handler.getLooper().quitSafely();
    }


    @Override
    public void addSurface(final @NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onAttachSurface");
                // Adding a surface twice keeps its existing rotation, crop and listener.
                if (!surfaces.containsKey(surface)) {
                    surfaces.put(surface, new SurfaceState());
                }
            }
        });
    }
    @Override
    public void onSurfaceViewport(final @NonNull Surface surface, final Rect crop) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCrop");
                SurfaceState entry = surfaces.get(surface);
                if (entry != null) {
                    entry.crop = crop;
                }
            }
        });
    }

    @Override
    public void start() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStart");
                if (hasReader()) {
                    LOG.debug("already start");
                    return;
                }
                // Both checks run on the render thread, after any setSize posted earlier; starting
                // with no size only logs a warning and leaves the renderer stopped.
                if (width == 0 || height == 0) {
                    LOG.warn("not configure");
                    return;
                }

                // The reader delivers its images to imageListener on the render handler, and its
                // input surface is handed to upstream.
                reader = ImageReader.newInstance(width, height, format, MAX_IMAGES);
                reader.setOnImageAvailableListener(imageListener, handler);

                LOG.trace("reader:{} format:{} width:{} height:{}",
                        reader, reader.getImageFormat(), reader.getWidth(), reader.getHeight());

                Surface surface = reader.getSurface();
                LOG.trace("create input surface:{}", surface);
                if (upstream != null) {
                    upstream.addSurface(surface);
                }
            }
        });
    }

    @Override
    public void stop() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStop");
                if (!hasReader()) {
                    LOG.debug("not started");
                    return;
                }

                LOG.trace("onStop");
                // The reader's surface is removed from upstream before the reader is closed.
                // Clearing surfaces means outputs must be added again after a restart.
                if (upstream != null) {
                    upstream.removeSurface(reader.getSurface());
                }

                reader.close();
                reader = null;
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                surfaces.clear();
            }
        });
    }

    public void setSize(final int width, final int height) {
        LOG.trace("width:{} height:{}", width, height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetSize");
                // The new size only affects the next start; a running reader keeps its dimensions.
                if (ImageRenderer.this.width != width || ImageRenderer.this.height != height) {
                    ImageRenderer.this.width = width;
                    ImageRenderer.this.height = height;
                }
            }
        });
    }
}
