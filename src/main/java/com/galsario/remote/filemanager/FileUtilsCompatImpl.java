/*
 * Routes each FileUtils call by its path: a string with the content scheme goes through
 * DocumentFile and DocumentsContract on the given resolver, and any other string, null included,
 * goes to the legacy implementation.
 */
package com.galsario.remote.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

/**
 * FileUtils that takes content URIs (the storage access framework) through the ContentResolver
 * and hands every other path to the plain-path implementation.
 */
public class FileUtilsCompatImpl implements FileUtils {
    private final FileUtils legacy;
    private final ContentResolver resolver;
    private final Context context;

    public FileUtilsCompatImpl(FileUtils legacy, ContentResolver resolver, Context context) {
        this.legacy = legacy;
        this.resolver = resolver;
        this.context = context;
    }

    private static boolean isContent(String path) {
        return path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    /**
     * A document uri, single or inside a tree, opens that document; a bare tree uri opens the
     * tree's root folder.
     */
    private DocumentFile document(String path) {
        Uri uri = Uri.parse(path);
        return DocumentFile.isDocumentUri(context, uri) ? DocumentFile.fromSingleUri(context, uri)
                : DocumentFile.fromTreeUri(context, uri);
    }

    @Override
    public int openFd(String path, String mode) {
        if (!isContent(path)) {
            return legacy.openFd(path, mode);
        }
        try {
            // detachFd passes ownership of the descriptor to the caller, who must close it; any
            // exception, such as a missing file or a refused permission, gives -1.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(path), mode);
            return pfd != null ? pfd.detachFd() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean exists(String path) {
        return isContent(path) ? document(path).exists() : legacy.exists(path);
    }

    @Override
    public boolean isDirectory(String path) {
        return isContent(path) ? document(path).isDirectory() : legacy.isDirectory(path);
    }

    @Override
    public long length(String path) {
        return isContent(path) ? document(path).length() : legacy.length(path);
    }

    @Override
    public long lastModified(String path) {
        return isContent(path) ? document(path).lastModified() : legacy.lastModified(path);
    }

    @Override
    public String[] list(String path) {
        if (!isContent(path)) {
            return legacy.list(path);
        }
        DocumentFile dir = document(path);
        if (!dir.isDirectory()) {
            return null;
        }
        DocumentFile[] files = dir.listFiles();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // getName can return null, so the array may hold nulls.
            names[i] = files[i].getName();
        }
        return names;
    }

    @Override
    public boolean mkdirs(String path) {
        if (!isContent(path)) {
            return legacy.mkdirs(path);
        }
        DocumentFile dir = document(path);
        // An existing plain file at the path makes this false.
        if (dir.exists()) {
            return dir.isDirectory();
        }
        // A missing folder is made in its parent, named by the document id's last part.
        Uri uri = Uri.parse(path);
        // Only a document inside a tree has an id to split; any other uri gets an empty id and
        // fails at the slash check.
        String id = DocumentsContract.isTreeUri(uri) && DocumentsContract.isDocumentUri(context, uri) ? DocumentsContract.getDocumentId(uri) : "";
        int slash = id.lastIndexOf('/');
        if (slash < 0) {
            return false;
        }
        // For id "primary:Download/a/b" the parent is the document "primary:Download/a" in the
        // same tree, and the new folder is named "b".
        Uri parent = DocumentsContract.buildDocumentUriUsingTree(uri, id.substring(0, slash));
        try {
            // The recursion first makes every missing ancestor, stopping at one that exists or at
            // an id with no slash, which fails the whole call.
            return mkdirs(parent.toString()) && DocumentsContract.createDocument(resolver, parent,
                    DocumentsContract.Document.MIME_TYPE_DIR, id.substring(slash + 1)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(String path) {
        return isContent(path) ? document(path).delete() : legacy.delete(path);
    }

    @Override
    public boolean rename(String from, String to) {
        if (!isContent(from)) {
            return legacy.rename(from, to);
        }
        // Only the target's last segment is used, because DocumentFile renames in place and
        // ignores the target's folder. The decoded segment of a document uri is its whole id, e.g.
        // "primary:Download/new.txt", which is cut to "new.txt".
        String name = Uri.parse(to).getLastPathSegment();
        return name != null && document(from).renameTo(name.substring(name.lastIndexOf('/') + 1));
    }
}
