package storage;

import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens files of the user's storage by full path. mode: 1 read, 2 write (created or truncated,
 * with its directory made first). relativePath is the place under the shared storage root the
 * file belongs to.
 */
public class FileDescriptorProvider {
    private static final Logger logger = LoggerFactory.getLogger("ST-Storage");

    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;

    @Nullable
    public ParcelFileDescriptor open(int mode, String fullName, @Nullable String relativePath) {
        final File file = new File(fullName);
        try {
            if (mode == MODE_WRITE) {
                final File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    logger.warn("cannot create {} for {}", dir, relativePath);
                    return null;
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                        | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            logger.warn("open {} failed:\n", fullName, e);
            return null;
        }
    }

    public void close(@Nullable ParcelFileDescriptor fd) {
        if (fd == null) {
            return;
        }
        try {
            fd.close();
        } catch (IOException e) {
            logger.warn("close failed:\n", e);
        }
    }
}
