package storage;

import android.os.ParcelFileDescriptor;

/** Opens and closes the files a recorder writes (e.g. through MediaStore). */
public interface FileDescriptorProvider {
    /**
     * Opens fileName under relativePath; type tells the kind of media (e.g. 2 = video). Null when
     * the file cannot be opened.
     */
    ParcelFileDescriptor open(int type, String fileName, String relativePath);

    void close(ParcelFileDescriptor fd);
}
