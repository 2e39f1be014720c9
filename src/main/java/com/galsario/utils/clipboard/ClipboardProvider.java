/*
 * A file provider that, when the system creates it, records a package-based authority and makes a
 * "clipboard" folder in the external cache, keeping both in static fields read by the static
 * helpers. Those helpers build shareable uris under that authority or copy an image into the media
 * store, so they depend on onCreate having run; before then the authority and folder are null.
 */
package com.galsario.utils.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipboardProvider extends FileProvider {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Utils");

    private static String authority;
    private static File clipboardDir;

    public static String getAuthority() {
        return authority;
    }

    public static File getClipboardDir() {
        return clipboardDir;
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * insert image to media gallery and return its uri
     *
     * @param context context
     * @param file    image file
     * @return uri
     */
    public static Uri insertImage(Context context, File file) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (OutputStream out = context.getContentResolver().openOutputStream(
                    uri);
             InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[2048];
            int n;
            // Copies in 2048-byte chunks until read signals end of stream; try-with-resources
            // closes both streams.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            in.close();
        } catch (IOException e) {
            LOG.error("error!", e);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // FileProvider.getUriForFile needs the authority this provider is registered under, so
        // this string must match that registration.
        authority = getContext().getPackageName() + ".ClipboardProvider";
        LOG.info("authority:{}", authority);

        ClipboardProvider.clipboardDir = new File(getContext().getExternalCacheDir(), "clipboard");

        if (!ClipboardProvider.clipboardDir.exists()) {
            boolean result = ClipboardProvider.clipboardDir.mkdirs();
            LOG.info("create clipboard dir result:{}", result);
        }

        return super.onCreate();
    }
}
