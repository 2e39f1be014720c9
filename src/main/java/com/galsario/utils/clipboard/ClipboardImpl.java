/*
 * Empties the system clipboard and deletes the files kept in the clipboard provider's directory.
 */
package com.galsario.utils.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

public class ClipboardImpl implements Clipboard {
    private final Context context;

    public ClipboardImpl(Context context) {
        // Keeps the application context when there is one, so a passed Activity is not held by
        // this instance.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void clear() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // clearPrimaryClip exists only from API 28; older systems get a clip of empty text
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    @Override
    public void release() {
        File dir = ClipboardProvider.getClipboardDir();
        File[] files = dir != null ? dir.listFiles() : null;
        // A missing directory or a failed listing deletes nothing; only plain files at the top
        // level go, and subdirectories stay.
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
