/*
 * Keeps video format keys in insertion order and hands out a series of MediaFormat objects, each
 * built fresh, that drop the most recently added key one pop at a time. Setting keys a and b
 * yields pops of {a, b}, then {a}, then a format with only mime and size, then null.
 */
package com.galsario.video;

import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class MapMediaFormat implements MediaFormatQueue {
    private final Map<String, Object> entries = new LinkedHashMap<>();
    private final String mime;
    private final int width;
    private final int height;
    /**
     * Equals entries.size() + 1 while any format remains, one per stored key plus one for the bare
     * format, and zero once everything is popped.
     */
    private int count;

    public MapMediaFormat(String mime, int width, int height) {
        this.mime = mime;
        this.width = width;
        this.height = height;
        ++count;
    }

    @Override
    public void putValue(@Nullable String name, @Nullable Object value) {
        if (name == null || value == null) {
            return;
        }

        // Setting an existing name replaces its value but keeps its place and the count.
        entries.put(name, value);
        count = entries.size() + 1;
    }

    @Override
    @Nullable
    public MediaFormat pop() {
        if (count == 1) {
            final MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            --count;
            return format;
        }
        if (count > 1) {
            final MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            final Iterator<Map.Entry<String, Object>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, Object> entry = it.next();
                // The value's type code picks the setter; a TYPE_NULL or unmatched value is
                // skipped and not copied.
                switch (MediaValueTypes.typeCode(entry.getValue())) {
                    case MediaFormat.TYPE_BYTE_BUFFER:
                        format.setByteBuffer(entry.getKey(), (ByteBuffer) entry.getValue());
                        break;
                    case MediaFormat.TYPE_FLOAT:
                        format.setFloat(entry.getKey(), (Float) entry.getValue());
                        break;
                    case MediaFormat.TYPE_INTEGER:
                        format.setInteger(entry.getKey(), (Integer) entry.getValue());
                        break;
                    case MediaFormat.TYPE_NULL:
                    default:
                        continue;
                    case MediaFormat.TYPE_LONG:
                        format.setLong(entry.getKey(), (Long) entry.getValue());
                        break;
                    case MediaFormat.TYPE_STRING:
                        format.setString(entry.getKey(), (String) entry.getValue());
                        break;
                }
            }
            // Removes the last entry the loop visited, the key inserted last, so the next pop
            // returns one key fewer.
            it.remove();
            --count;
            return format;
        }
        return null;
    }

    @Override
    public int size() {
        return count;
    }
}
