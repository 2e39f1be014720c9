/*
 * Turns a picked folder into a file-system path, checks free space before creating a download file
 * there, names the file's temporary copy, and opens a finished file in another app. getPath feeds
 * createLocalFile's space check, and a concurrent map links each file's uri string to its folder's
 * uri across threads.
 */
package com.galsario.remote.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local side of file transfers: folders picked through the storage access framework.
 */
public final class FileManagerHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * getTempName appends this, so "report.pdf" becomes "report.pdf.download".
     */
    private static final String TEMP_SUFFIX = ".download";
    /**
     * ConcurrentHashMap takes no null key or value; a second save under the same file uri replaces
     * the folder.
     */
    private static final Map<String, Uri> targetDirectories = new ConcurrentHashMap<>();

    private FileManagerHelper() {
    }

    /** File-system path of a picked folder, e.g. tree "primary:Download" gives /storage/emulated/0/Download. */
    @Nullable
    public static String getPath(DocumentFile dir) {
        Uri uri = dir.getUri();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // A bare tree uri has exactly the two segments "tree" and its id. A document inside a
            // tree has more segments, and a single document starts with "document", so both of
            // those read their own document id.
            String docId = uri.getPathSegments().size() == 2 && "tree".equals(uri.getPathSegments().get(0))
                    ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
            int colon = docId.indexOf(':');
            // The volume is the id before the first colon and the rest is the folder below it:
            // "vol:Music/x" gives /storage/vol/Music/x, and an id with no colon names the volume's
            // root.
            String volume = colon >= 0 ? docId.substring(0, colon) : docId;
            String rest = colon >= 0 ? docId.substring(colon + 1) : "";
            String base = "primary".equalsIgnoreCase(volume)
                    ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
            return rest.isEmpty() ? base : base + "/" + rest;
        } catch (IllegalArgumentException e) {
            LOG.warn("not a document uri:{}", uri);
            return uri.getPath();
        }
    }

    public static String getTempName(String name) {
        return name + TEMP_SUFFIX;
    }

    public static boolean deleteFile(DocumentFile dir, String name) {
        DocumentFile file = dir.findFile(name);
        return file != null && file.delete();
    }

    /** Null when the folder lacks size bytes of free space or the file cannot be created. */
    @Nullable
    public static DocumentFile createLocalFile(DocumentFile dir, String name, Context context, long size) {
        String path = getPath(dir);
        // A folder with no existing real path is measured on the app's internal files directory,
        // whose volume may differ from the folder's.
        File probe = path != null && new File(path).exists() ? new File(path) : context.getFilesDir();
        try {
            if (new StatFs(probe.getAbsolutePath()).getAvailableBytes() < size) {
                LOG.warn("not enough space for {} bytes in {}", size, path);
                return null;
            }
        } catch (IllegalArgumentException e) {
            LOG.warn("cannot stat {}", probe);
        }
        return dir.createFile("application/octet-stream", name);
    }

    public static void saveTargetDirectory(String fileUri, DocumentFile dir) {
        targetDirectories.put(fileUri, dir.getUri());
    }

    @Nullable
    public static Uri getTargetDirectory(String fileUri) {
        return targetDirectories.get(fileUri);
    }

    /** A plain local path becomes a file Uri; null when the file is gone. */
    @Nullable
    public static Uri resolveUri(Context context, Uri localFileUri, @Nullable String address) {
        String path = localFileUri.getPath();
        // Only a real file on disk counts; a content uri's path names no file, so it gives null.
        if (path == null || !new File(path).exists()) {
            LOG.warn("local file missing:{} ({})", localFileUri, address);
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    public static boolean openFile(Context context, Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.warn("no app opens {}", uri);
            return false;
        }
    }
}
