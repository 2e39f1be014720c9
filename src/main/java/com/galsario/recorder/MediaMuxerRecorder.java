/*
 * Records audio and video samples delivered by stream sources into MP4 files with MediaMuxer, on a
 * dedicated worker thread. start() launches run(), which loops once per output file. Each pass
 * resets per-file state, asks the provider for a file name, opens a descriptor, creates the muxer
 * and attaches the two sinks. It then waits on the lock until their onFormat callbacks have added
 * tracks, starts the muxer and waits again until every track has ended or the video format
 * changes. It then writes any missing end-of-stream samples, stops the muxer and either opens a
 * new file or reports the outcome to the listener. The sinks and the worker coordinate through
 * state, the EOS and format flags and notifyAll on the shared lock; stop() interrupts and joins
 * the worker and frees whatever muxer and descriptor it left behind.
 */
package com.galsario.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import storage.FileDescriptorProvider;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the RecordingController that callers drive and as the Runnable body of the worker
 * thread that start() creates.
 */
public class MediaMuxerRecorder implements RecordingController, Runnable {
    private static final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * Opens each output descriptor and closes it again, either when the next file is opened or in
     * stop().
     */
    private final FileDescriptorProvider fdProvider;

    private StreamSource audioInput;
    /**
     * Created from the first written audio sample, or from the video base pts when a video track
     * exists; reset to null for every file.
     */
    private PtsMapper audioTimestamps;
    private long audioSampleCount;
    /**
     * Set by the audio onFormat whether or not a track was added, so the worker never waits
     * indefinitely on audio.
     */
    private boolean audioTrackReady;
    private boolean audioEos;

    private StreamSource videoInput;
    private long videoSampleCount;
    private boolean videoTrackReady;
    private PtsMapper videoTimestamps;
    private boolean videoEos;

    /**
     * Set by the video sink when a sample carries the format-change flag; it makes isFinished true
     * and makes both sinks ignore later frames.
     */
    private boolean formatChanged;
    private MediaFileInfoProvider fileNameRule;
    private RecorderListener listener;
    /**
     * A value of 0 makes a format change start a new file; any other value ends recording after
     * the current file is saved.
     */
    private int policy = 0;
    private ParcelFileDescriptor outputFd;
    private MediaMuxer muxer;
    /**
     * -1 means no track in the current file; reset to -1 before each file, along with
     * audioTrackIndex.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * Only the worker changes it: to INITIALIZING before the sinks are attached, and to
     * INITIALIZED under the lock once the muxer has started. Both sinks compare against
     * INITIALIZED before writing.
     */
    private int state = STATE_UNINITIALIZED; // 1: initing, 2: inited
    /**
     * Monitor shared by the worker's waits and the sinks' notifyAll calls; every readiness, start
     * or EOS change is followed by a notifyAll on it.
     */
    private final Object lock = new Object();
    /**
     * Non-null from start() until stop() has joined it; the sinks read its interrupt flag to stop
     * waiting for the muxer.
     */
    private Thread workThread;

    // 2: the muxer is restarted because the video format changed
    int result = MuxerResult.FINISHED;

    // 0: none, 1: can't create file, 2: init muxer failed, 3: no track, 4: write sample failed
    int error = 0;

    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;

    private boolean hasVideoTrack() {
        return videoTrackIndex >= 0;
    }

    private boolean hasAudioTrack() {
        return audioTrackIndex >= 0;
    }

    /**
     * A track that was never added counts as done. For example, with audio only, audioEos alone
     * makes this true; with both tracks, each EOS flag must be set.
     */
    private boolean isFinished() {
        if (formatChanged) return true;
        return (!hasAudioTrack() || audioEos) && (!hasVideoTrack() || videoEos);
    }

    public MediaMuxerRecorder(FileDescriptorProvider fdProvider) {
        this.fdProvider = fdProvider;
    }

    /**
     * Logs only real changes. A later error overwrites an earlier one, and run reports whichever
     * code is left when it ends.
     */
    private void setError(int errorCode) {
        if (error != errorCode) {
            error = errorCode;
            logger.error("MediaMuxer set error:{}", errorCode);
        }
    }

    private void setResult(int result) {
        if (this.result != result) {
            this.result = result;
            logger.info("MediaMuxer set result:{}({})", MuxerResult.describe(result), result);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            logger.info("MediaMuxer, change State to {}({})", stateName(newState), newState);
        }
    }

    /**
     * Any value other than the two active states is reported as UNINITIALIZED.
     */
    private static String stateName(int state) {
        switch (state) {
            case STATE_INITIALIZING:
                return "INITIALING";
            case STATE_INITIALIZED:
                return "INITIALIZED";
        }
        return "UNINITIALIZED";
    }

    /**
     * Registers audioListener as the source's sink. Its onFormat sets audioTrackReady, which the
     * worker waits for; a null source is skipped.
     */
    private void openAudioInput() {
        logger.trace("");
        if (audioInput != null) {
            audioInput.setSink(audioListener);
            logger.trace("audioInput opened");
        }
    }

    /**
     * Runs after each file and again when run ends, so a source may be closed more than once.
     */
    private void closeAudioInput() {
        logger.trace("");
        if (audioInput != null) {
            audioInput.close();
            logger.trace("audioInput closed");
        }
    }

    private void openVideoInput() {
        logger.trace("");
        if (videoInput != null) {
            videoInput.setSink(videoListener);
            logger.trace("videoInput opened");
        }
    }

    private void closeVideoInput() {
        logger.trace("");
        if (videoInput != null) {
            videoInput.close();
            logger.trace("videoInput closed");
        }
    }

    /**
     * A missing source counts as ready. The ready flags come only from the sinks' onFormat
     * callbacks.
     */
    private boolean inputsReady() {
        return (videoInput == null || videoTrackReady) && (audioInput == null || audioTrackReady);
    }

    /**
     * Has no members and SOURCE retention, so it is absent from class files and at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {

    }

    /**
     * Must be called before start(). All fields are assigned before validation, so a thrown
     * IllegalArgumentException still leaves them replaced; at least one source and a non-null
     * provider are required.
     */
    @Override
    public void bindSources(@NonNull MediaFileInfoProvider provider,
                            int rotatePolicy,
                            @Nullable StreamSource audioSource,
                            @Nullable StreamSource videoSource,
                            @Nullable RecorderListener listener)
            throws IllegalArgumentException {
        this.audioInput = audioSource;
        this.videoInput = videoSource;
        this.listener = listener;
        this.fileNameRule = provider;
        this.policy = rotatePolicy;

        if (audioSource == null && videoSource == null) {
            throw new IllegalArgumentException("Neither audio nor video input");
        }
        if (provider == null) {
            throw new IllegalArgumentException("FilenameRule should not be null");
        }
    }

    @Override
    public void run() {
        logger.info("MediaMuxer, run+");
        // Each pass of the outer loop produces one file; the inner block runs once and is left
        // through break inner or break outer.
        outer:
        for (; ; ) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            MediaFileInfo info;
            inner:
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break outer;
                }
                // Every per-file field is cleared so that the previous file's track indices, EOS
                // flags, timestamp mappers and pending audio frame do not carry over.
                setError(0);
                setResult(MuxerResult.NONE);
                videoTrackIndex = -1;
                audioTrackIndex = -1;
                videoTrackReady = false;
                audioTrackReady = false;
                formatChanged = false;
                audioEos = false;
                videoEos = false;
                audioSampleCount = 0;
                videoSampleCount = 0;
                audioTimestamps = null;
                videoTimestamps = null;
                pendingAudioInfo = null;
                pendingAudioBuffer = null;

                // A null file info ends recording with error 1.
                info = fileNameRule.getFileInfo();

                if (info != null) {
                    try {
                        // A saved file's muxer was already stopped and released below; any other
                        // muxer still set is stopped and released here before the next file is
                        // opened.
                        if (muxer != null) {
                            try {
                                muxer.stop();
                            } catch (Exception e) {
                                logger.warn("MediaMuxer stop exception:\n", e);
                            }
                            try {
                                muxer.release();
                            } catch (Exception e) {
                                logger.warn("MediaMuxer release exception:\n", e);
                            }
                            muxer = null;
                        }

                        // The previous file's descriptor stays open after its muxer is saved and
                        // is closed only here or in stop().
                        if (outputFd != null) {
                            fdProvider.close(outputFd);
                            outputFd = null;
                        }

                        // A null descriptor ends recording with error 1.
                        outputFd = fdProvider.open(2, info.fullName, info.relativePath);
                        if (null == outputFd) {
                            setError(1);
                            break outer;
                        }

                        // On O and later, the muxer writes through the opened descriptor; on
                        // earlier releases it writes by path, and the descriptor is only held.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            RecorderHelper.noOp();
                            muxer = MediaMuxerFactory.create(outputFd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        } else {
                            muxer = new MediaMuxer(info.fullName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        }
                    } catch (IllegalArgumentException e) {
                        logger.error("MediaMuxer create muxer exception:\n", e);
                        setError(2);
                        break outer;
                    } catch (Exception e) {
                        logger.error("MediaMuxer create muxer exception:\n", e);
                        setError(1);
                        break outer;
                    }

                    // The labeled block lets break lock leave the readiness wait directly. The
                    // label lives in a separate namespace from the lock field.
                    lock:
                    {
                        setState(STATE_INITIALIZING);
                        openAudioInput();
                        openVideoInput();

                        // The check and the wait run under the same monitor, so a notifyAll from
                        // onFormat sent after the check can only arrive once wait has released the
                        // lock, and it is not lost.
                        while (!Thread.currentThread().isInterrupted()) {
                            synchronized (lock) {
                                if (inputsReady()) {
                                    break lock;
                                }
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    logger.error("InterruptedException:\n", e);
                                    // Restores the interrupt flag so that the exit path and the
                                    // caller's join see that the thread was interrupted.
                                    Thread.currentThread().interrupt();
                                    break outer;
                                }
                            }
                        }
                    }

                    // Reached when the loop ended because of the interrupt flag rather than
                    // because the inputs were ready.
                    if (Thread.currentThread().isInterrupted()) {
                        break outer;
                    }

                    // Both sources can report ready while no track exists, for example when the
                    // audio format was rejected or addTrack failed; that case gives error 3.
                    if (!hasVideoTrack() && !hasAudioTrack()) {
                        setError(3);
                        break outer;
                    }
                    try {
                        // The muxer is started only after every track has been added. Setting
                        // INITIALIZED and calling notifyAll under the lock releases any video
                        // frames blocked in onFrame.
                        muxer.start();
                        synchronized (lock) {
                            setState(STATE_INITIALIZED);
                            lock.notifyAll();
                        }
                    } catch (IllegalStateException e) {
                        logger.warn("MediaMuxer start exception:\n", e);
                        setError(2);
                        break outer;
                    }

                    // Woken by each EOS, failed write or format change from the sinks. An
                    // interrupt ends the wait, but the file is still finalized below.
                    synchronized (lock) {
                        while (!Thread.currentThread().isInterrupted()) {
                            if (isFinished()) {
                                break;
                            }
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                logger.error("InterruptedException:\n", e);
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }

                    // The sources are closed before the end-of-stream samples are written below.
                    closeAudioInput();
                    closeVideoInput();
                    break inner;
                } else {
                    setError(1);
                    break outer;
                }
            } // End of inner

            try {
                // A zero-length END_OF_STREAM sample is written for each track that never got one,
                // which happens after an interrupt or a format change.
                ByteBuffer buffer = ByteBuffer.allocate(0);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                if (hasVideoTrack() && !videoEos) {
                    muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
                    logger.info("MediaMuxer write video EOS, index:{}", videoTrackIndex);
                    videoEos = true;
                }
                if (hasAudioTrack() && !audioEos) {
                    muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                    logger.info("MediaMuxer write audio EOS, index:{}", audioTrackIndex);
                    audioEos = true;
                }
                // release and the null assignment run even when stop throws. That exception then
                // reaches the catch below, giving error 4, and onFileSaved is skipped.
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                    muxer = null;
                }
                if (listener != null) listener.onFileSaved(info.fullName);
                logger.trace("muxer output:{}", info);
            } catch (IllegalArgumentException | IllegalStateException e) {
                logger.warn("muxer write EOF sample exception:\n", e);
                setError(4);
                break; // end of outer
            }

            logger.info("MediaMuxer break from innerLoop, result:{}, policy:{}", result, policy);
            // Only a format change under policy 0 restarts. continue re-enters the outer loop,
            // which checks the interrupt flag and then opens a fresh file.
            if (MuxerResult.FORMAT_CHANGED == result && 0 == policy) {
                // re-create the muxer if needed
                continue;
            }
            break; // end of outer
        } // End of Outer
        logger.info("MediaMuxer break from outLoop");
        // Runs again here because the error paths leave the loop without reaching the per-file
        // close.
        closeAudioInput();
        closeVideoInput();

        // The listener gets exactly one final callback on the worker thread: onError with the last
        // code, or onStopped.
        if (0 != error) {
            if (listener != null) listener.onError(error);
        } else {
            if (listener != null) listener.onStopped();
        }
        logger.info("MediaMuxer, run-");
    }

    @Override
    public synchronized void start() throws RuntimeException {
        logger.info("MediaMuxer, start+");
        if (workThread == null) {
            workThread = new Thread(this::run);
            workThread.setName("MediaRecorderThread");
            if (listener != null) listener.onStarted();
            workThread.start();
        }
        logger.info("MediaMuxer, start-");
    }

    @Override
    public synchronized void stop() throws RuntimeException {
        logger.info("MediaMuxer, stop+");
        if (workThread != null) {
            workThread.interrupt();
            joinThread(workThread);
            workThread = null;
        }
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                logger.warn("MediaMuxer stop exception:\n", e);
            }
            try {
                muxer.release();
            } catch (Exception e) {
                logger.warn("MediaMuxer release exception:\n", e);
            }
            muxer = null;
        }

        if (outputFd != null) {
            fdProvider.close(outputFd);
            outputFd = null;
        }
        logger.info("MediaMuxer, stop-");
    }

    @VisibleForTesting
    static void joinThread(@NonNull Thread workThread) {
        boolean mHasInterrupted = false;
        while (true) {
            try {
                workThread.join();
                break;
            } catch (InterruptedException e) {
                logger.warn("MediaMuxer interrupted while joining the work thread, keep waiting");
                mHasInterrupted = true;
            }
        }

        if (mHasInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A single-slot holder for one audio frame received before the muxer started or before the
     * first video sample. While the slot is full, further frames are dropped. The video sink
     * replays and clears it, and run clears it for each file.
     */
    private SampleInfo pendingAudioInfo;
    private ByteBuffer pendingAudioBuffer;

    /**
     * Called by the audio source. Frames are held, dropped, written or turned into EOS depending
     * on the muxer state and the timestamp mappers.
     */
    private final AudioSink audioListener = new AudioSink() {
        @Override
        public void onFrame(@Nullable SampleInfo info, ByteBuffer buf) {
            // No track means the format was rejected or addTrack failed; frames are then ignored.
            if (!hasAudioTrack()) {
                return;
            }
            if (audioEos || formatChanged) {
                logger.warn("MediaMuxer(Audio), recording audio had eof, skip");
                return;
            }
            // flag bit 1 of the audio sample marks the end of stream
            if (!workThread.isInterrupted() && STATE_INITIALIZED != state) {
                // Before the muxer starts, only the first non-EOS frame is kept. It is copied so
                // the held frame does not share the caller's buffer. An EOS frame here is skipped
                // without setting audioEos.
                if (buf != null && info != null && (info.flags & 1) <= 0) {
                    if (pendingAudioBuffer == null || pendingAudioInfo == null) {
                        pendingAudioInfo = info;
                        pendingAudioBuffer = copyBuffer(buf);
                        logger.info("MediaMuxer(Audio), pending audio frame until muxer has started");
                    } else {
                        logger.trace("MediaMuxer(Audio), recording audio drop frame for waiting muxer started");
                    }
                } else {
                    logger.trace("MediaMuxer(Audio), recording audio skip due to eos");
                }
            } else {
                // Reached once the muxer is started, or once the worker has been interrupted.
                if (buf != null && info != null && (info.flags & 1) <= 0) {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.offset = info.offset;
                    bufferInfo.size = info.size;
                    // The source time is treated as milliseconds, so 40 becomes 40000
                    // microseconds.
                    long pts = TimeUnit.MILLISECONDS.toMicros(info.presentationTimeUs);

                    try {
                        if (audioTimestamps != null) {
                            try {
                                bufferInfo.presentationTimeUs = audioTimestamps.get(pts);
                            } catch (IllegalArgumentException e) {
                                // A timestamp that the mapper rejects drops the sample; nothing is
                                // written and no notify is sent.
                                logger.warn("MediaMuxer(Audio), skip write audio sample, outdated pts:{}", bufferInfo.presentationTimeUs);
                                return;
                            }
                        } else {
                            if (!hasVideoTrack()) {
                                // With audio only, the first written sample starts the audio
                                // timeline.
                                audioTimestamps = new LinearPtsMapper(pts);
                                bufferInfo.presentationTimeUs = audioTimestamps.getStartPts();
                            } else if (videoTimestamps == null) {
                                // Try Sync with video timebase if possible
                                if (pendingAudioInfo == null || pendingAudioBuffer == null) {
                                    // With a video track but no video sample yet, the frame waits
                                    // in the slot until the video sink replays it; extra frames
                                    // are dropped.
                                    logger.debug("MediaMuxer(Audio), pending audio frame until muxer had sync video timestamp");
                                    pendingAudioInfo = info;
                                    pendingAudioBuffer = copyBuffer(buf);
                                } else {
                                    logger.trace("MediaMuxer(Audio), recording audio drop frame for waiting muxer sync video timestamp");
                                }
                                logger.warn("MediaMuxer(Audio), skip write audio sample, outdated pts:{}", bufferInfo.presentationTimeUs);
                                return;
                            } else {
                                // Once video has started, audio is based on the video base pts, so
                                // both tracks share one origin.
                                audioTimestamps = new LinearPtsMapper(videoTimestamps.getBasePts());
                                bufferInfo.presentationTimeUs = audioTimestamps.getStartPts();
                            }
                        }

                        // A successful write returns early, so the notifyAll below runs only after
                        // a failed write or an EOS.
                        muxer.writeSampleData(audioTrackIndex, buf, bufferInfo);
                        audioSampleCount++;
                        return;
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        logger.warn("MediaMuxer(Audio), write audio sample exception:\n", e);
                        setError(4);
                    }
                } else {
                    // audioEos is set even if the EOS write fails, so isFinished can still become
                    // true.
                    ByteBuffer eofBuffer = ByteBuffer.allocate(0);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    try {
                        muxer.writeSampleData(audioTrackIndex, eofBuffer, bufferInfo);
                        logger.info("MediaMuxer(Audio), write audio EOS");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        logger.warn("MediaMuxer(Audio), write audio EOS exception:\n", e);
                        setError(4);
                    }
                    audioEos = true;
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onFormat(@Nullable AudioFormat2 audioFormat) {
            logger.trace("audio format:{}", audioFormat);

            if (audioFormat == null || !audioFormat.isValid() || audioFormat.codec != 3) {
                logger.warn("MediaMuxer(Audio), invalid audio format:{}, skip audio track", audioFormat);
            } else {
                try {
                    // The track is built from the sample rate and channel count. csd-0 is added
                    // only when the source supplies it.
                    MediaFormat muxerFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioFormat.sampleRate, audioFormat.channelCount);
                    ByteBuffer csd = audioFormat.csd;
                    if (csd != null) {
                        muxerFormat.setByteBuffer("csd-0", csd);
                    } else {
                        logger.warn("MediaMuxer(Audio), missing csd-0 for audio");
                    }
                    muxerFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    audioTrackIndex = muxer.addTrack(muxerFormat);
                    logger.info("MediaMuxer(Audio), init audio track with format:{}", muxerFormat);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    logger.warn("MediaMuxer(Audio), init audio track exception:\n", e);
                }
            }
            audioTrackReady = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };

    /**
     * The result of mkdirs is ignored, and success is judged by the directory existing afterwards;
     * a file with no parent returns true.
     */
    public static boolean ensureParentDir(File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
            if (!dir.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies from index 0 up to the source limit, whatever its position. For example, with
     * capacity 1024, limit 300 and position 100, the copy holds 300 bytes with position 0 and
     * limit 300. The source is left at position 0, not 100.
     */
    public static ByteBuffer copyBuffer(ByteBuffer src) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
        ByteBuffer bb = ByteBuffer.allocate(src.capacity());
        src.rewind();// copy from the beginning
        bb.put(src);
        src.rewind();
        bb.flip();
        return bb;
    }

    /**
     * Called by the video source. Frames block until the muxer starts, and this sink's first
     * sample sets the shared timeline.
     */
    private final VideoSink videoListener = new VideoSink() {
        @Override
        public void onFrame(@Nullable VideoBufferInfo2 info, ByteBuffer buf) {
            if (!hasVideoTrack()) {
                logger.warn("MediaMuxer(Video), recording missing video track info");
                return;
            }
            if (videoEos || formatChanged) {
                return;
            }

            // A non-EOS frame blocks the calling thread until the worker sets INITIALIZED or is
            // interrupted. The condition is rechecked after every notifyAll, since the other
            // notifies on the lock also wake this wait.
            synchronized (lock) {
                // video should wait the muxer had started
                while (!workThread.isInterrupted() && STATE_INITIALIZED != state && buf != null && info != null && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) <= 0) {
                    logger.debug("MediaMuxer(Video), wait+ muxer started to write video track+");
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        logger.debug("MediaMuxer(Video), wait- muxer started to write video track, interruptedException:\n", e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                    logger.debug("MediaMuxer(Video), wait- muxer started to write video track, state:{}({})",
                            stateName(state), state);
                }
                // Still not started, because of an interrupt or a null or EOS frame arriving
                // early: the frame is dropped, and an early EOS does not set videoEos.
                if (STATE_INITIALIZED != state) {
                    // muxer was not started
                    logger.warn("MediaMuxer(Video), recording video interrupted");
                    return;
                }
            }

            if (buf != null && info != null && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) <= 0) {
                // flag bit 8 of the video sample marks a format change
                if ((info.flags & 8) > 0) {
                    // The flagged sample itself is not written. The worker then finalizes the file
                    // and, under policy 0, opens a new one, re-attaching the sinks for fresh
                    // formats.
                    formatChanged = true;
                    setResult(MuxerResult.FORMAT_CHANGED);
                    logger.info("MediaMuxer(Video), video read format changed");
                } else {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Only the key-frame flag is carried over; the source's other flag bits are
                    // not passed to the muxer.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
                        bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    }
                    bufferInfo.offset = info.offset;
                    bufferInfo.size = info.size;

                    // The shifts clear the lowest bit, rounding down to an even value before the
                    // millisecond-to-microsecond conversion: 33 becomes 32, then 32000; -3 becomes
                    // -4.
                    long pts = info.presentationTimeUs;
                    pts = pts >> 1;
                    pts = pts << 1;
                    pts = TimeUnit.MILLISECONDS.toMicros(pts);
                    // base on the video pts
                    if (videoTimestamps == null) {
                        // The first video sample starts the timeline and then replays the pending
                        // audio frame on this thread. Because videoTimestamps is now set, that
                        // frame builds the audio mapper from the video base pts and is written
                        // before this video sample.
                        videoTimestamps = new LinearPtsMapper(pts);
                        bufferInfo.presentationTimeUs = videoTimestamps.getStartPts();
                        if (pendingAudioInfo != null && pendingAudioBuffer != null) {
                            logger.info("MediaMuxer(Video), post the pending audio onBuffer after video track write");
                            audioListener.onFrame(pendingAudioInfo, pendingAudioBuffer);
                            pendingAudioInfo = null;
                            pendingAudioBuffer = null;
                        }
                    } else {
                        try {
                            // Later samples go through the mapper; a rejected timestamp drops the
                            // sample without a notify.
                            bufferInfo.presentationTimeUs = videoTimestamps.get(pts);
                        } catch (IllegalArgumentException e) {
                            logger.warn("MediaMuxer(Video), skip write video sample, outdated pts:{}", pts);
                            return;
                        }
                    }

                    try {
                        muxer.writeSampleData(videoTrackIndex, buf, bufferInfo);
                        videoSampleCount++;
                        return;
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        logger.warn("MediaMuxer(Video), write video sample exception:\n", e);
                        setError(4);
                    }
                }
            } else {
                // A null buffer, null info or EOS flag ends the video track; videoEos is set even
                // if the write fails.
                ByteBuffer eofBuffer = ByteBuffer.allocate(0);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                try {
                    muxer.writeSampleData(videoTrackIndex, eofBuffer, bufferInfo);
                    logger.info("MediaMuxer(Video), write video EOS");
                } catch (IllegalArgumentException | IllegalStateException e) {
                    logger.warn("MediaMuxer(Video), write video eof exception:\n", e);
                    setError(4);
                }
                videoEos = true;
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onFormat(@Nullable VideoFormat2 videoFormat) {
            logger.trace("MediaMuxer(Video), video format:{}", videoFormat);
            if (videoFormat == null) {
                return;
            }
            MediaFormat muxerVideoFormat = null;

            switch (videoFormat.codec) {
                case 0: // AVC/h264
                    muxerVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoFormat.width, videoFormat.height);
                    if (videoFormat.sps != null) {
                        muxerVideoFormat.setByteBuffer("csd-0", videoFormat.sps);
                    } else {
                        logger.warn("MediaMuxer(Video), missing csd-0");
                    }

                    if (videoFormat.pps != null) {
                        muxerVideoFormat.setByteBuffer("csd-1", videoFormat.pps);
                    } else {
                        logger.warn("MediaMuxer(Video), missing csd-1");
                    }
                    break;
                case 1: // HEVC format
                    muxerVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, videoFormat.width, videoFormat.height);
                    // HEVC csd-0 = vps + sps + pps
                    if (videoFormat.sps != null && videoFormat.pps != null && videoFormat.vps != null) {
                        // Each buffer is rewound before it is measured, so its whole content up to
                        // the limit is counted. For example, vps 24, sps 40 and pps 8 give a
                        // 72-byte buffer; the puts leave the three sources at their limits, and
                        // flip sets the merged buffer to position 0, limit 72.
                        ByteBuffer sps_merged = ByteBuffer.allocate(videoFormat.vps.rewind().remaining() + videoFormat.sps.rewind().remaining() + videoFormat.pps.rewind().remaining());
                        sps_merged.put(videoFormat.vps);
                        sps_merged.put(videoFormat.sps);
                        sps_merged.put(videoFormat.pps);
                        sps_merged.flip();
                        muxerVideoFormat.setByteBuffer("csd-0", sps_merged);
                    } else {
                        logger.warn("MediaMuxer(Video), missing csd-0, sps:{}, pps:{}, vps:{}", videoFormat.sps, videoFormat.pps, videoFormat.vps);
                    }
                    break;
            }
            if (muxerVideoFormat != null) {
                // KEY_ROTATION is set only on M and later, while the orientation hint is set on
                // every release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    muxerVideoFormat.setInteger(MediaFormat.KEY_ROTATION, videoFormat.rotation);
                }

                // A failure is rethrown to the source's caller as IllegalStateException.
                // videoTrackReady then stays false, so the worker keeps waiting until it is
                // interrupted.
                try {
                    videoTrackIndex = muxer.addTrack(muxerVideoFormat);
                    muxer.setOrientationHint(videoFormat.rotation);
                    logger.info("MediaMuxer(Video), init recording video track with format:{}", muxerVideoFormat);
                } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
                    logger.warn("MediaMuxer(Video), init video track exception:\n", e);
                    throw new IllegalStateException("MediaMuxer(video) init video track failed");
                }
                videoTrackReady = true;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    };
}
