/*
 * Runs a single-thread OpenGL ES 1.x pipeline: frames written into an input Surface backed by a
 * SurfaceTexture are drawn, each with its own rotation, onto any number of output Surfaces. The
 * constructor starts a dedicated looper thread and queues EGL display setup and config selection.
 * start creates the context, and initGl builds the input surface, external texture and vertex
 * buffer once a context, a size from setSize and a first output all exist; it then hands the input
 * Surface to the sink. Each new frame is latched on that thread, its transform matrix saved and
 * the shared DrawListeners told; draw(surface) then renders the latest frame to one output and
 * fires that output's own listener. Most public methods post work to the GL handler, so EGL state,
 * the outputs map and the texture fields are only touched on that thread, and calls take effect in
 * the order they were posted.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SurfaceEventCallback, whose methods below add and remove output surfaces, set their
 * rotation and crop and request draws. The SurfaceCallback given to the constructor is in turn
 * handed the input Surface through addSurface and has it taken back through removeSurface.
 */
@TargetApi(17)
public class GlRenderer implements SurfaceCallback.SurfaceEventCallback {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Handler on the dedicated "render" thread; every EGL and GLES call in this class is made from
     * tasks posted to it, because an EGL context is current on one thread at a time.
     */
    private final Handler glHandler;

    /**
     * Diagnostic switches read on the GL thread: the EGL ones when the constructor's init task
     * runs, the GLES one in initGl, so set them before constructing to affect init logging.
     */
    public static boolean logEglExtensions = false;
    public static boolean logEglConfigs    = false;
    public static boolean logGlesExtensions = false;

    /**
     * Attribute key that only ConfigAttribsRecordable's list requests, with value 1.
     */
    private static final int recordableAttr = 0x3142;

    private final SurfaceCallback sink;
    /**
     * Outputs keyed by the caller's Surface; a plain HashMap is enough because it is read and
     * changed only inside tasks on the GL thread.
     */
    private final Map<Surface, OutputSurface>         outputs   = new HashMap<>();
    /**
     * Listeners told of every new input frame; copy-on-write so addDrawListener and
     * removeDrawListener can run on any thread while the frame listener iterates.
     */
    private final List<DrawListener> callbacks = new CopyOnWriteArrayList<>();

    /**
     * EGL_NO_CONTEXT until start's task succeeds and again after stop; start, draw, initGl and
     * stop check it to tell whether the renderer is running.
     */
    private EGLContext eglContext         = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay eglDisplay         = EGL14.EGL_NO_DISPLAY;
    /**
     * Set by the constructor's init task from eglChooseConfig; start refuses to create a context
     * while it is null.
     */
    private EGLConfig  config;
    /**
     * Input side: the Surface wrapping a SurfaceTexture on textureId; both are null before initGl
     * and after releaseInputSurface, and initGl refuses to run while either is set.
     */
    private Surface    inputSurface;
    private SurfaceTexture surfaceTexture;
    /**
     * Default buffer size for the SurfaceTexture, set through setSize; a zero in either blocks
     * initGl.
     */
    private int width;
    private int height;
    /**
     * GL names for the external texture and the vertex buffer; 0 means none, as GL never hands out
     * name 0.
     */
    private int textureId;
    private int bufferId;

    /**
     * Column-major 4x4 transform of the latest latched frame, written by the frame listener and
     * loaded as the texture matrix in draw.
     */
    private final float[] texMatrix = new float[16];

    /**
     * Chooses the EGL attribute list; it is read when the constructor's init task runs on the GL
     * thread, not when the field is assigned.
     */
    public ConfigAttribsProvider configChooser = new ConfigAttribsRecordable();

    /**
     * Supplies an EGL_NONE-terminated list of attribute/value pairs for eglChooseConfig.
     */
    public interface ConfigAttribsProvider {
        int[] getAttribs();
    }

    /**
     * Requests 8 bits per RGBA channel, GLES 1.x rendering and window surfaces.
     */
    public static class ConfigAttribsWindow implements ConfigAttribsProvider {
        @Override
        public int[] getAttribs() {
            logger.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            };
        }
    }

    /**
     * Same request as ConfigAttribsWindow plus recordableAttr set to 1; this is the default
     * configChooser.
     */
    public static class ConfigAttribsRecordable implements ConfigAttribsProvider {
        @Override
        public int[] getAttribs() {
            logger.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    recordableAttr, 1,
                    EGL14.EGL_NONE
            };
        }
    }

    /**
     * Called for each frame queued into the input SurfaceTexture. initGl registers it with
     * glHandler, so it runs on the GL thread, and the looper check throws if it ever runs
     * elsewhere.
     */
    private final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture texture) {
            if(glHandler.getLooper() != Looper.myLooper()) {
                throw new RuntimeException("Should run in GL thread");
            }
            // Skips callbacks from a texture that is already released. From API 26 isReleased says
            // so directly; before that, a texture other than the current surfaceTexture field is
            // treated as stale, since releaseInputSurface nulls the field.
            if (Build.VERSION.SDK_INT >= 26) {
                if (texture.isReleased()) {
                    return;
                }
            } else {
                if (texture != surfaceTexture) {
                    return;
                }
            }
            // updateTexImage latches the newest queued frame into textureId and needs a GL context
            // current on this thread. The matrix is read afterwards because it belongs to the
            // frame just latched.
            texture.updateTexImage();
            texture.getTransformMatrix(texMatrix);
            // Shared listeners are told only after the frame and its matrix are in place, so draws
            // they request see this frame.
            for (DrawListener c : callbacks) {
                if (c != null) {
                    c.onDraw();
                }
            }
        }
    };

    /**
     * Starts the "render" HandlerThread and queues display setup. The looper runs posted tasks in
     * order, so that setup runs before any task a later call posts, such as start's.
     */
    public GlRenderer(SurfaceCallback sink) {
        logger.trace("renderer:{}", sink);
        this.sink = sink;
        HandlerThread thread = new HandlerThread("render");
        thread.start();
        glHandler = new Handler(thread.getLooper());
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onInit");

                // A failure here throws GLException on the GL thread, not to the code that called
                // the constructor.
                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

                int[] major = new int[1];
                int[] minor = new int[1];
                if (!EGL14.eglInitialize(eglDisplay, major, 0, minor, 0)) {
                    int err = EGL14.eglGetError();
                    throw new GLException(err,
                            "eglInitialize failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")"
                    );
                }

                logger.debug("EGL Major:<{}> Minor:<{}>", major[0], minor[0]);
                logger.debug("EGL Vendor:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VENDOR));
                logger.debug("EGL Version:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VERSION));
                logger.debug("EGL ClientAPI:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_CLIENT_APIS));

                if (logEglExtensions) {
                    String[] extensions = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS).split(" ");
                    logger.debug("EGL Extensions:{}", extensions.length);
                    for (int i = 0; i < extensions.length; i++) {
                        logger.debug("EGL Extensions["
                                + i
                                + "]:"
                                + extensions[i]);
                    }
                }

                if(logEglConfigs) {
                    int[] num = new int[1];
                    // The first call passes a null array to get only the count in num[0]; the
                    // second fills an array of that size.
                    EGL14.eglGetConfigs(eglDisplay, null, 0, 0, num, 0);
                    logger.debug("EGL Configs:{}", num[0]);
                    int count = num[0];
                    EGLConfig[] configs = new EGLConfig[count];
                    EGL14.eglGetConfigs(eglDisplay, configs, 0, count, num, 0);
                    for (int i = 0; i < count; i++) {
                        logger.debug("EGL Config[{}]:{}\n{}",
                                i,
                                Integer.toHexString(configs[i].hashCode()),
                                EglDiagnostics.EglConfigDumper.dumpConfig(eglDisplay, configs[i])
                        );
                    }
                }

                // Asks for at most one matching config. A false return means the call itself
                // failed, while num[0] == 0 means it worked but nothing matched; both throw with
                // extra detail from EglDiagnostics.
                int[] num = new int[1];
                int[] attribs = configChooser.getAttribs();
                EGLConfig[] configs = new EGLConfig[1];
                if (!EGL14.eglChooseConfig(eglDisplay,
                        attribs, 0,
                        configs, 0,
                        configs.length,
                        num, 0)) {
                    int err = EGL14.eglGetError();
                    throw new RuntimeException("eglChooseConfig failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")", EglDiagnostics.EglConfigDumper.errorCause(eglDisplay));
                }
                if (num[0] == 0) {
                    throw new RuntimeException("eglChooseConfig no config available", EglDiagnostics.EglConfigDumper.errorCause(eglDisplay));
                }
                config = configs[0];

                logger.debug("Choose EGL Config:{}\n{}",
                        Integer.toHexString(config.hashCode()),
                        EglDiagnostics.EglConfigDumper.dumpConfig(eglDisplay, config)
                );
            }
        });
    }

    /**
     * Builds the input side on top of a given output's EGL surface. It returns early with a
     * warning unless a context exists, setSize has given a non-zero size, no input exists yet and
     * the surface is valid. It is called from addSurface's and start's tasks, so whichever of
     * adding the first output or starting comes last builds the input.
     */
    private void initGl(EGLSurface eglSurface) {
        logger.trace("");

        if(eglContext == EGL14.EGL_NO_CONTEXT) {
            logger.warn("no context");
            return;
        }

        if(width == 0 || height == 0) {
            logger.warn("no valid size");
            return;
        }

        if(surfaceTexture != null || inputSurface != null) {
            logger.warn("already created");
            return;
        }

        if(eglSurface == EGL14.EGL_NO_SURFACE) {
            logger.warn("no egl surface");
            return;
        }

        // The GLES calls that follow act on the current context, so the output's surface and the
        // context must be made current first.
        if(!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            int err = EGL14.eglGetError();
            logger.error("eglMakeCurrent failed 0x"
                    + Integer.toHexString(err)
                    + "("
                    + GLUtils.getEGLErrorString(err)
                    + ")"
            );
            return;
        }

        // These queries are only logged, so any exception is caught and setup carries on.
        try {
            logger.debug("GLES Vendor:<{}>", GLES10.glGetString(GLES10.GL_VENDOR));
            logger.debug("GLES Renderer:<{}>", GLES10.glGetString(GLES10.GL_RENDERER));
            logger.debug("GLES Version:<{}>", GLES10.glGetString(GLES10.GL_VERSION));
            if (logGlesExtensions) {
                String[] extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS).split(" ");
                logger.debug("GLES Extensions:{}", extensions.length);
                for (int i = 0; i < extensions.length; i++) {
                    logger.debug("GLES Extensions["
                            + i
                            + "]:"
                            + extensions[i]);
                }
            }
            int[] glValue = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, glValue, 0);
            logger.debug("GLES MaxTextureSize:<{}>", glValue[0]);
            GLES10.glGetIntegerv(GLES10.GL_MAX_VIEWPORT_DIMS, glValue, 0);
            logger.debug("GLES MaxViewPortDims:<{}>", glValue[0]);
        } catch (Exception e) {
            logger.warn("Failed to read GLES info - {}", e.getMessage());
        }

        // The texture uses GL_TEXTURE_EXTERNAL_OES, the target a SurfaceTexture fills, with
        // nearest filtering and edge clamping; glEnable turns that target on for fixed-function
        // texturing.
        int[] textures = new int[1];
        GLES10.glGenTextures(1, textures, 0);
        textureId = textures[0];
        logger.trace("glBindTexture {}", textureId);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES10.GL_TEXTURE_MAG_FILTER,
                GLES10.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES10.GL_TEXTURE_MIN_FILTER,
                GLES10.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES10.GL_TEXTURE_WRAP_S,
                GLES10.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES10.GL_TEXTURE_WRAP_T,
                GLES10.GL_CLAMP_TO_EDGE);
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        // The SurfaceTexture gets its frame callbacks on glHandler, so they land on the GL thread,
        // and its default buffer size from width and height. Only after that is the Surface over
        // it handed to the sink, which is from when frames can arrive.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameListener, glHandler);
        surfaceTexture.setDefaultBufferSize(width, height);
        inputSurface = new Surface(surfaceTexture);
        logger.debug("create input surface:{} width:{} height:{}", inputSurface, width, height);
        if (sink != null) {
            sink.addSurface(inputSurface);
        }

        // Vertex and texture coordinate arrays stay enabled on the context; the buffer generated
        // here is filled by updateVertices on each draw.
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        int[] buffers = new int[1];
        GLES11.glGenBuffers(1, buffers, 0);
        bufferId = buffers[0];
    }

    /**
     * Tears down the input side. The sink is told to drop the Surface first, and the listener is
     * detached before the SurfaceTexture is released so no further frame callback reaches it; then
     * the GL texture and buffer are deleted.
     */
    private void releaseInputSurface() {
        logger.trace("");
        if (inputSurface != null) {
            logger.debug("release input surface:{}", inputSurface);

            if (sink != null) {
                sink.removeSurface(inputSurface);
            }

            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(textureId != 0) {
            GLES10.glDeleteTextures(1, new int[] { textureId }, 0);
        }

        if (bufferId != 0) {
            GLES11.glDeleteBuffers(1, new int[] { bufferId }, 0);
        }
    }

    /**
     * Uploads a full-screen quad for the given rotation into bufferId and points the vertex and
     * texture coordinate arrays at it. Negative angles are raised by 360 and the rest taken mod
     * 360, so -90 becomes 270 and 450 becomes 90; anything not a multiple of 90, such as 45,
     * throws IllegalArgumentException.
     */
    private void updateVertices(int rotation) {
        if(bufferId == 0) {
            logger.warn("no bufferId");
            return;
        }

        logger.trace("rotation:{}", rotation);

        // Each vertex: position x, y followed by texture coordinate s, t
        float[] vertices;
        while (rotation < 0) {
            rotation += 360;
        }
        switch (rotation % 360) {
            // Positions follow the strip order bottom-left, top-left, bottom-right, top-right in
            // every case. The rotated cases move only the texture coordinates, so at 90 the
            // bottom-left corner samples (0,1) instead of (0,0).
            case 0:
                vertices = new float[]{
                        -1f,-1f, 0f, 0f,
                        -1f, 1f, 0f, 1f,
                        1f,-1f, 1f, 0f,
                        1f, 1f, 1f, 1f,
                };
                break;
            case 90:
                vertices = new float[]{
                        -1f,-1f, 0f, 1f,
                        -1f, 1f, 1f, 1f,
                        1f,-1f, 0f, 0f,
                        1f, 1f, 1f, 0f,
                };
                break;
            case 180:
                vertices = new float[]{
                        -1f,-1f, 1f, 1f,
                        -1f, 1f, 1f, 0f,
                        1f,-1f, 0f, 1f,
                        1f, 1f, 0f, 0f,
                };
                break;
            case 270:
                vertices = new float[]{
                        -1f,-1f, 1f, 0f,
                        -1f, 1f, 0f, 0f,
                        1f,-1f, 1f, 1f,
                        1f, 1f, 0f, 1f,
                };
                break;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }

        // GL reads from a direct buffer in native byte order; 16 floats take 64 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer bufferFloat = byteBuffer.asFloatBuffer();
        bufferFloat.put(vertices);

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER,
                byteBuffer.capacity(),
                byteBuffer,
                GLES11.GL_STATIC_DRAW);

        // Each vertex is 4 floats, 16 bytes, with position at byte 0 and texture coordinate at
        // byte 8. With a buffer bound to GL_ARRAY_BUFFER, the last argument is a byte offset into
        // it rather than a pointer.
        final int VERTEX_STRIDE = 2 * 4;
        final int TEXTURE_STRIDE = 2* 4;
        GLES11.glVertexPointer(2, GLES10.GL_FLOAT, VERTEX_STRIDE + TEXTURE_STRIDE, 0);
        GLES11.glTexCoordPointer(2,
                GLES10.GL_FLOAT,
                VERTEX_STRIDE + TEXTURE_STRIDE,
                VERTEX_STRIDE
        );
    }

    /**
     * Stores the size on the GL thread for the next initGl; an input that already exists keeps its
     * size.
     */
    public void setSize(int width, int height) {
        logger.trace("width:{} height:{}", width, height);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onSetSize width:{} height:{}", width, height);
                if(GlRenderer.this.width == width && GlRenderer.this.height == height) {
                    return;
                }

                GlRenderer.this.width = width;
                GlRenderer.this.height = height;
            }
        });
    }

    public void waitIdle() {
        HandlerSync.sync(glHandler);
    }

    /**
     * Rotation is stored on the matching output and used on that output's next draw; a surface not
     * added yet, or already removed, is ignored.
     */
    @Override
    public void onSurfaceChanged(@NonNull Surface surface, int rotation) {
        logger.trace("surface:{} rotation:{}", surface, rotation);

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onSetRotation");

                OutputSurface output = outputs.get(surface);
                if (output != null) {
                    output.setRotation(rotation);
                }
            }
        });
    }

    /**
     * The crop is stored on the matching output; surfaces not in the map are ignored.
     */
    @Override
    public void onSurfaceViewport(@NonNull Surface surface, Rect crop) {
        logger.trace("surface:{} crop:{}", surface, crop);

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onSetOutputCrop");

                OutputSurface output = outputs.get(surface);
                if (output != null) {
                    output.setCrop(crop);
                }
            }
        });
    }

    // Renders the current input frame onto the given output surface
    @Override
    public void draw(@NonNull Surface surface) {
        // Checks for a running context, a known output and a valid EGL surface, and skips with a
        // log when any is missing. It then makes that output current, since each output has its
        // own EGL surface.
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    logger.warn("not started");
                    return;
                }

                OutputSurface output = outputs.get(surface);
                if (output == null) {
                    logger.warn("no output");
                    return;
                }

                EGLSurface eglSurface = output.getEglSurface();
                if (eglSurface == EGL14.EGL_NO_SURFACE) {
                    logger.warn("no egl surface");
                    return;
                }

                if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    int err = EGL14.eglGetError();
                    logger.error("eglMakeCurrent failed 0x"
                            + Integer.toHexString(err)
                            + "("
                            + GLUtils.getEGLErrorString(err)
                            + ")"
                    );
                    return;
                }

                // Vertices are uploaded on every draw because all outputs share the one buffer but
                // can have different rotations.
                updateVertices(output.getRotation());
                GLES10.glClearColor(0f, 0f, 0f, 1f);
                GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
                GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
                GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                // Loading the SurfaceTexture's matrix as the texture matrix applies its transform
                // to the quad's 0..1 coordinates before sampling.
                GLES10.glMatrixMode(GLES10.GL_TEXTURE);
                GLES10.glLoadMatrixf(texMatrix, 0);
                // The viewport covers the output's full size as measured when the output was
                // added.
                GLES10.glViewport(0, 0, output.width, output.height);
                // Four strip vertices make two triangles covering the whole quad.
                GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

                if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                    int err = EGL14.eglGetError();
                    logger.error("eglSwapBuffers failed 0x"
                            + Integer.toHexString(err)
                            + "("
                            + GLUtils.getEGLErrorString(err)
                            + ")"
                    );
                    return;
                }

                // The output's own listener runs only after a successful swap; a failed swap
                // returns before it.
                DrawListener callback = output.getCallback();
                if (callback != null) {
                    callback.onDraw();
                }
            }
        });
    }

    /**
     * Creates the output's EGL surface on the GL thread with the chosen config. An output added
     * while no input exists also drives initGl, which does nothing until start has created a
     * context.
     */
    @Override
    public void addSurface(@NonNull Surface surface) {
        logger.debug("attach output surface:{}", surface);

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onAttachSurface");

                OutputSurface output = new OutputSurface(eglDisplay, config, surface);
                outputs.put(surface, output);
                if(inputSurface == null) {
                    GlRenderer.this.initGl(output.getEglSurface());
                }
            }
        });
    }

    /**
     * Destroys the output's EGL surface and, when no outputs remain, the input side too. Unlike
     * the other posting methods, it then calls HandlerSync.sync on the GL handler before
     * returning.
     */
    @Override
    public void removeSurface(@NonNull Surface surface) {
        logger.debug("detach output surface:{}", surface);

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onDetachSurface");

                OutputSurface output = outputs.remove(surface);
                if (output != null) {
                    output.close();
                }
                if(outputs.isEmpty() && inputSurface != null) {
                    releaseInputSurface();
                }
            }
        });

        HandlerSync.sync(glHandler);
    }

    @Override
    public void setDrawListener(@NonNull Surface surface, @Nullable DrawListener callback) {
        logger.trace("surface:{} cb:{}", surface, callback);

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onSetOutputCallback");

                OutputSurface output = outputs.get(surface);
                if (output != null) {
                    output.setCallback(callback);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without posting, which the copy-on-write list permits.
     */
    @Override
    public void addDrawListener(@NonNull DrawListener sink) {
        logger.trace("cb:{}", sink);
        callbacks.add(sink);
    }

    @Override
    public void removeDrawListener(@NonNull DrawListener sink) {
        logger.trace("cb:{}", sink);
        callbacks.remove(sink);
    }

    /**
     * Creates the context on the GL thread and needs the config from init; a second start while
     * running only logs. If outputs were added before start, the input side is built now on one of
     * them: the loop takes the first key HashMap iteration yields and stops.
     */
    @Override
    public synchronized void start() {
        logger.trace("");

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onStart");

                if (config == null) {
                    logger.warn("no config chosen");
                    return;
                }

                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    logger.warn("already start");
                    return;
                }

                // Client version 1 matches the fixed-function GLES10 and GLES11 calls used for
                // drawing; no share context is given.
                eglContext = EGL14.eglCreateContext(eglDisplay,
                        config,
                        EGL14.EGL_NO_CONTEXT,
                        new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL14.EGL_NONE },
                        0
                );
                if(eglContext == EGL14.EGL_NO_CONTEXT) {
                    int err = EGL14.eglGetError();
                    logger.error("eglCreateContext failed 0x"
                            + Integer.toHexString(err)
                            + "("
                            + GLUtils.getEGLErrorString(err)
                            + ")"
                    );
                    return;
                }

                logger.trace("eglCreateContext {}", eglContext);

                int[] version = new int[1];
                EGL14.eglQueryContext(eglDisplay,
                        eglContext,
                        EGL14.EGL_CONTEXT_CLIENT_VERSION,
                        version,
                        0);

                logger.debug("EGLContext ClientVersion:<{}>", version[0]);

                if (!outputs.isEmpty() && inputSurface == null) {
                    for (Surface s : outputs.keySet()) {
                        initGl(outputs.get(s).getEglSurface());
                        break;
                    }
                }

            }
        });
    }

    /**
     * Destroys every output's EGL surface, then the input side, then unbinds and destroys the
     * context; a stop while not running does nothing. Outputs are removed from the map, so after a
     * later start they must be added again before anything is drawn.
     */
    @Override
    public synchronized void stop() {
        logger.trace("");

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onStop");

                if(eglContext == EGL14.EGL_NO_CONTEXT) {
                    logger.trace("not start");
                    return;
                }

                if (!outputs.isEmpty()) {
                    for (Surface s : outputs.keySet()) {
                        OutputSurface output = outputs.get(s);
                        if (output != null) {
                            output.close();
                        }
                    }
                    outputs.clear();
                }

                // The input side's GL deletes are issued while the context is still bound, before
                // eglMakeCurrent below unbinds it.
                releaseInputSurface();

                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);

                if(eglContext != EGL14.EGL_NO_CONTEXT) {
                    logger.trace("eglDestroyContext {}", eglContext);
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = EGL14.EGL_NO_CONTEXT;
                }

            }
        });
    }

    /**
     * Posts display teardown and then quits the looper. Looper.quit discards messages still
     * queued, so HandlerSync.sync is called in between; resetting the field to EGL_NO_DISPLAY
     * keeps the display from being terminated twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        logger.trace("");

        glHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.trace("onRelease");

                if(eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(eglDisplay);
                    eglDisplay = EGL14.EGL_NO_DISPLAY;
                }
            }
        });

        HandlerSync.sync(glHandler);
        glHandler.getLooper().quit();
    }

    /**
     * Wraps one output Surface as an EGL window surface, records its pixel size at creation, and
     * holds that output's rotation, crop and draw listener. It is created and closed only in tasks
     * on the GL thread.
     */
    private static class OutputSurface implements Closeable {
        public final int width;
        public final int height;
        private final EGLDisplay eglDisplay;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private SurfaceCallback.SurfaceEventCallback.DrawListener callback;
        private Rect crop;
        private int rotation;

        public OutputSurface(@NonNull EGLDisplay eglDisplay,
                             @NonNull EGLConfig eglConfig,
                             @NonNull Surface surface) {
            logger.trace("0x{} eglDisplay:{} eglConfig:{} surface:{}",
                    Integer.toHexString(hashCode()),
                    eglDisplay,
                    eglConfig,
                    surface
            );
            this.eglDisplay = eglDisplay;
            this.eglSurface = EGL14.eglCreateWindowSurface(eglDisplay,
                    eglConfig,
                    surface,
                    new int[]{EGL14.EGL_NONE},
                    0
            );
            // A failed creation is only logged; eglSurface then stays EGL_NO_SURFACE, which draw
            // and initGl check and skip.
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                int err = EGL14.eglGetError();
                logger.error("eglCreateWindowSurface failed 0x"
                        + Integer.toHexString(err)
                        + "("
                        + GLUtils.getEGLErrorString(err)
                        + ")"
                );
            }
            logger.trace("eglSurface:{}", eglSurface);

            // Width goes into res[0] and height into res[1]; the array starts at zeros.
            int[] res = new int[2];
            if(!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, res, 0)) {
                int err = EGL14.eglGetError();
                logger.error("eglQuerySurface EGL_WIDTH failed 0x"
                        + Integer.toHexString(err)
                        + "("
                        + GLUtils.getEGLErrorString(err)
                        + ")"
                );
            }

            if(!EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, res, 1)) {
                int err = EGL14.eglGetError();
                logger.error("eglQuerySurface EGL_HEIGHT failed 0x"
                        + Integer.toHexString(err)
                        + "("
                        + GLUtils.getEGLErrorString(err)
                        + ")"
                );
            }

            width = res[0];
            height = res[1];
            logger.trace("width:{} height:{}", this.width, this.height);
        }

        /**
         * Resets eglSurface after destroying it, so a second close destroys nothing.
         */
        @Override
        public void close() {
            logger.trace("0x{} eglSurface:{}", Integer.toHexString(hashCode()), eglSurface);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        public SurfaceCallback.SurfaceEventCallback.DrawListener getCallback() {
            return callback;
        }

        public void setCallback(@Nullable SurfaceCallback.SurfaceEventCallback.DrawListener callback) {
            this.callback = callback;
        }

        public EGLSurface getEglSurface() {
            return eglSurface;
        }

        public void setCrop(@Nullable Rect crop) {
            this.crop = crop;
        }

        public Rect getCrop() {
            return crop;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public int getRotation() {
            return rotation;
        }
    }
}
