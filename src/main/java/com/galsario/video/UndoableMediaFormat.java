/*
 * Writes each key straight into one MediaFormat and records the names on a stack, so pops can undo
 * the keys newest first. Unlike MapMediaFormat it returns the same, changed object on each pop, so
 * a format kept from an earlier pop changes too.
 */
package com.galsario.video;

import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.EmptyStackException;
import java.util.Stack;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class UndoableMediaFormat implements MediaFormatQueue {
    private final MediaFormat format;
    private final Stack<String> history = new Stack<>();
    private int depth;
    /**
     * Equals depth right after construction or a put, which makes the next pop return the format
     * whole without removing a key.
     */
    private int mark;

    public UndoableMediaFormat(String mime, int width, int height) {
        format = MediaFormat.createVideoFormat(mime, width, height);
        ++depth;
        mark = depth;
    }

    @Override
    public void putValue(@Nullable String name, @Nullable Object value) {
        if (name == null || value == null) {
            return;
        }

        switch (MediaValueTypes.typeCode(value)) {
            case MediaFormat.TYPE_BYTE_BUFFER:
                format.setByteBuffer(name, (ByteBuffer) value);
                break;
            case MediaFormat.TYPE_FLOAT:
                format.setFloat(name, (Float) value);
                break;
            case MediaFormat.TYPE_INTEGER:
                format.setInteger(name, (Integer) value);
                break;
            case MediaFormat.TYPE_NULL:
            default:
                return;
            case MediaFormat.TYPE_LONG:
                format.setLong(name, (Long) value);
                break;
            case MediaFormat.TYPE_STRING:
                format.setString(name, (String) value);
                break;
        }
        history.push(name);
        // A name set twice is pushed twice; the first removeKey for it drops the key entirely.
        depth = history.size() + 1;
        mark = depth;
    }

    @Override
    @Nullable
    public MediaFormat pop() {
        // Trace with keys a and b: depth 3 pops {a, b}, then removes b, then a, then returns null
        // at depth 0.
        if (depth == mark) {
            --depth;
            return format;
        }
        if (depth == 0) {
            return null;
        }
        try {
            final String name = history.pop();
            format.removeKey(name);
        } catch (EmptyStackException ignored) {
        }
        --depth;

        return format;
    }

    @Override
    public int size() {
        return depth;
    }
}
