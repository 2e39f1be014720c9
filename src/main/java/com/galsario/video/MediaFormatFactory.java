/*
 * Returns UndoableMediaFormat on API 29 and up and MapMediaFormat below; both pop the same
 * sequence of formats for distinct keys.
 */
package com.galsario.video;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class MediaFormatFactory {

    static public MediaFormatQueue create(@NonNull String mime, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new UndoableMediaFormat(mime, width, height);
        }
        return new MapMediaFormat(mime, width, height);
    }

}
