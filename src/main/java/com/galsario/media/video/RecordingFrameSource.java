/*
 * Wraps another frame source and records every frame it reads into two files on external storage.
 * The data file receives each frame's bytes back to back. The index file receives, for each frame,
 * a 4-byte size and then an 8-byte timestamp, written big-endian by DataOutputStream. open creates
 * the files before opening the wrapped source, and close closes them before closing it.
 */
package com.galsario.media.video;

import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingFrameSource extends FrameSource.ForwardingFrameSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private File videoFile;
    private File indexFile;
    private FileOutputStream videoStream;
    private DataOutputStream indexStream;

    /**
     * Fixed under the external storage root when the object is built, so every instance writes to
     * the same two files.
     */
    private final String videoPath = Environment.getExternalStorageDirectory() + "/libVideo.h264";
    private final String indexPath = Environment.getExternalStorageDirectory() + "/libVideo.index";


    public RecordingFrameSource(FrameSource delegate) {
        super(delegate);
    }

    /**
     * Unlike the interface contract, a closed or unopened delegate yields null here rather than an
     * exception.
     */
    @Override
    public Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer buffer) {

        Decoder.VideoBufferInfo ret;
        try {
            ret = super.readFrame(buffer);
        } catch (IllegalStateException e) {
            LOG.warn("IllegalStateException:\n", e);
            ret = null;
        }

        // Recording needs both streams, which exist only if open succeeded, and a buffer with a
        // backing array; otherwise the frame is passed on unrecorded.
        if(ret != null && this.videoStream != null && this.indexStream != null && buffer.hasArray()) {
            try {
                LOG.debug("recorder file is write");

                final int size = ret.size;
                final long pts = ret.pts;
                final int offset = ret.offset;

                // A frame's start in the data file is the sum of all earlier index sizes: sizes
                // 5000 then 3000 put the third frame at byte 8000.
                this.videoStream.write(buffer.array(), offset, size);
                this.indexStream.writeInt(size);
                this.indexStream.writeLong(pts);

            } catch (IOException e) {
                // A failed write is only logged, and the frame is still returned to the caller.
                LOG.warn("Exception:\n", e);
            }
        }

        return ret;
    }

    @Override
    public void close() {
        // Each stream is closed in its own try, so a failure on one still lets the other close.
        if(this.videoStream != null) {
            try {
                this.videoStream.close();
            } catch (IOException e) {
                LOG.warn("Exception:\n", e);
            }
        }

        if(this.indexStream != null) {
            try {
                this.indexStream.close();
            } catch (IOException e) {
                LOG.warn("Exception:\n", e);
            }
        }

        LOG.debug("recorder file is close");
        super.close();
    }

    @Override
    public void open() {
        this.videoFile = new File(videoPath);
        this.indexFile = new File(indexPath);

        // Old files are removed and recreated so each open starts both recordings empty; any
        // failure is only logged, and the wrapped source is opened regardless.
        try {
            if (this.videoFile.exists()) {
                if(!this.videoFile.delete()) {
                    LOG.warn("Delete video data file:{} failed", videoFile);
                }
            }
            if (this.indexFile.exists()) {
                if(!this.indexFile.delete()) {
                    LOG.warn("Delete video index file:{} failed", indexFile);
                }

            }

            if (!this.videoFile.createNewFile()) {
                LOG.warn("Create video data file:{} failed", videoFile);
            }
            if(!this.indexFile.createNewFile()) {
                LOG.warn("Create video index file:{} failed", indexFile);
            }

            // If the index stream fails after the data stream opened, recording stays off, because
            // readFrame requires both.
            this.videoStream = new FileOutputStream(videoFile);
            this.indexStream = new DataOutputStream(new FileOutputStream(indexFile));

        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }

        LOG.debug("recorder file is open");
        super.open();
    }
}
