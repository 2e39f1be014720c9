/*
 * Copies each decoded frame into an RGB_565 Bitmap and draws it on the attached Surface from its
 * own render thread, applying the layout's scale and offset and the stream's rotation. Decoder
 * callbacks, layout callbacks and the render thread share the bitmap, size and transform under the
 * renderer's monitor, which also carries the wait/notify that wakes the thread. Detaching stops
 * and joins the thread before the surface is dropped.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmapCanvasRenderer extends BaseVideoRenderer implements VideoLayoutBase.LayoutChecker {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");
    /**
     * Created once and reused by each render thread started in onSurfaceAttached, so the transform
     * and dirty flag outlive a detach.
     */
    private final Runnable drawTask = new DrawTask();
    private Bitmap bitmap;
    private int videoWidth;
    private int videoHeight;
    private int rotate;
    private Surface surface;
    private Thread renderThread;
    /**
     * Decided once; picks lockHardwareCanvas over lockCanvas for every frame.
     */
    private final boolean hardwareCanvas;

    public BitmapCanvasRenderer(VideoLayoutBase decoder) {
        super(decoder);
        logger.trace("");
        decoder.setLayoutChecker(this);
        hardwareCanvas = HardwareCanvasSupport.isSupported();
    }

    @NonNull
    private synchronized Bitmap allocateBitmap(int width, int height) {
        if (bitmap != null) {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                logger.info("Buffer not large enough for Bitmap pixels, need reallocate Bitmap");
                bitmap.recycle();
                bitmap = null;
            }
        }
        if (bitmap == null) {
            if (width > 0 & height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                logger.info("allocate Bitmap size:{} x {}, video size:{} x {}", width, height, videoWidth, videoHeight);
            } else {
                logger.warn("allocate Bitmap size:{} x {}, width and height must be > 0", width, height);
            }
        }
        return bitmap;
    }

    /**
     * Stores the layout's scale and offsets for the render thread and always returns true; drawing
     * uses the video size and rotation from onFormatChanged, not these arguments.
     */
    @AnyThread
    @Override
    public boolean canSkipLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation, float scale, float translateX, float translateY) {
        ((DrawTask) drawTask).updateTransform(scale, translateX, translateY);
        return true;
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");
        this.surface = surface;
        // One render thread at a time; a second attach without a detach only swaps the surface it
        // draws to.
        if (renderThread == null) {
            renderThread = new Thread(drawTask);
            renderThread.setName("CanvasRender");
            renderThread.start();
        }
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        try {
            if (renderThread != null) {
                // The interrupt wakes the thread from wait() or ends its loop at the next check;
                // join waits until it stops.
                renderThread.interrupt();
                renderThread.join();
                renderThread = null;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
            Thread.currentThread().interrupt();
        }
        // Cleared after the join, so once the join completes no draw still uses this surface.
        this.surface = null;
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
        super.onFormatChanged(decoder, format);
        // Rotation is taken from every format, whether or not the size changed.
        synchronized (BitmapCanvasRenderer.this) {
            if (videoWidth != format.width || videoHeight != format.height) {
                logger.info("Video size changed, from {} x {} to {} x {}, rotate:{}", videoWidth, videoHeight, format.width, format.height, format.rotate);
                videoWidth = format.width;
                videoHeight = format.height;
            }
            rotate = format.rotate;
        }
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        super.onFrameDecoded(decoder, info, buffer);

        // The copy runs under the monitor so the render thread never draws a half-written bitmap;
        // a redraw is requested after each frame, even after a failed copy.
        synchronized (BitmapCanvasRenderer.this) {
            try {
                bitmap = allocateBitmap(videoWidth, videoHeight);
                if (bitmap != null) {
                    // Reads from the buffer's position and needs width*height*2 bytes for RGB_565,
                    // e.g. 614400 for 640x480; a short buffer throws and is logged below.
                    bitmap.copyPixelsFromBuffer(buffer);
                } else {
                    logger.warn("CanvasRender allocateBitmap failed, video size:{}x{}", videoWidth, videoHeight);
                }

            } catch (IllegalArgumentException e) {
                logger.info("video size:{}x{}", videoWidth, videoHeight);
                logger.error("CanvasRender allocateBitmap IllegalArgumentException:\n", e);

            } catch (IllegalStateException e) {
                logger.info("video size:{}x{}, bitmap:{}x{}", videoWidth, videoHeight, bitmap == null ? null : bitmap.getWidth(), bitmap == null ? null : bitmap.getHeight());
                logger.error("CanvasRender copyPixelsFromBuffer IllegalStateException:\n", e);

            } catch (Exception e) {
                logger.error("CanvasRender onBuffer Exception:\n", e);
            }
            ((DrawTask) drawTask).requestRedraw();
        }
    }

    /**
     * Its fields are read and written under the outer renderer's monitor, not its own.
     */
    private class DrawTask implements Runnable {
        private float translateX = 0;
        private float translateY = 0;
        private float scale = 1.0f;
        private boolean dirty = false;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        void requestRedraw() {
            synchronized (BitmapCanvasRenderer.this) {
                dirty = true;
                BitmapCanvasRenderer.this.notifyAll();
            }
        }

        void updateTransform(float scale, float translateX, float translateY) {
            synchronized (BitmapCanvasRenderer.this) {
                if (this.scale != scale || translateX != this.translateX || translateY != this.translateY) {
                    this.scale = scale;
                    this.translateX = translateX;
                    this.translateY = translateY;
                    requestRedraw();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void run() {
            try {
                // Thread.interrupted clears the flag it reads; an interrupt during wait() leaves
                // through the InterruptedException handler instead.
                while (!Thread.interrupted()) {
                    synchronized (BitmapCanvasRenderer.this) {
                        // Waits until a frame has made a bitmap and a redraw is requested; wait()
                        // releases the monitor meanwhile.
                        if (bitmap == null || !dirty) {
                            // wait for something to draw or new size
                            BitmapCanvasRenderer.this.wait();
                            continue;
                        }

                        Canvas canvas;
                        try {
                            if (hardwareCanvas) {
                                canvas = surface.lockHardwareCanvas();
                            } else {
                                canvas = surface.lockCanvas(null);
                            }
                        } catch (IllegalStateException e) {
                            canvas = null;
                            logger.error("lockCanvas exception:\n", e);

                        } catch (IllegalArgumentException e) {
                            canvas = null;
                            logger.error("lockCanvas exception:\n", e);

                        } catch (Surface.OutOfResourcesException e) {
                            canvas = null;
                            logger.error("lockCanvas exception:\n", e);

                        } catch (Exception e) {
                            //for foreign exception, donot terminate this thread
                            canvas = null;
                            logger.error("lockCanvas exception:\n", e);
                        }

                        // After a failed lock dirty stays set, so the next pass tries again
                        // without waiting.
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            try {
                                // Normalizes into 0..359: -90 becomes 270, 450 becomes 90.
                                int r = rotate;
                                while (r < 0) {
                                    r += 360;
                                }
                                r %= 360;

                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale, 0, 0);
                                // Rotating 90 degrees about the origin moves the image to negative
                                // x; shifting by the scaled height restores it, e.g. 640x480 at
                                // scale 1 ends up 480 wide and 640 tall.
                                if (r == 90) {
                                    matrix.postRotate(r, 0, 0);
                                    matrix.postTranslate(videoHeight * scale, 0);
                                } else if (r == 180) {
                                    // Turning 180 degrees about the scaled centre keeps the image
                                    // in the same rectangle.
                                    matrix.postRotate(r,
                                            videoWidth * scale / (float) 2,
                                            videoHeight * scale / (float) 2);
                                } else if (r == 270) {
                                    // Turning 270 degrees moves the image to negative y and the
                                    // scaled width shifts it back; other angles such as 45 get no
                                    // rotation.
                                    matrix.postRotate(r, 0, 0);
                                    matrix.postTranslate(0, videoWidth * scale);
                                }
                                matrix.postTranslate(translateX, translateY);

                                canvas.drawBitmap(bitmap, matrix, paint);
                            } catch (Exception e) {
                                logger.error("drawBitmap exception:\n", e);
                            }

                            // Cleared before posting, so a failed post does not cause a retry.
                            dirty = false;
                            try {
                                surface.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                                logger.error("unlockCanvasAndPost exception:\n", e);
                            }
                        } else {
                            logger.error("Failed to lock canvas");
                        }
                    }
                }

            } catch (InterruptedException e) {
                logger.warn("DrawTask exception:\n", e);

                Thread.currentThread().interrupt();
            }
        }

    }

    private static class HardwareCanvasSupport {

        /**
         * Hardware canvas is used from API 23 on, except on API 29.
         */
        public static boolean isSupported() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // hardware canvas is not used on this API level
                return false;
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }
}
