/*
 * Orders FileItems by one key (name, date, size or extension) in ascending or descending order.
 * Every key method first puts directories before files, whatever the order. Date, size and
 * extension ties then fall back to compareByName, which also applies the order. compare picks the
 * key method from sortType and passes each item's FileInfo.
 */
package com.galsario.file.utils;

import androidx.annotation.Nullable;

import com.galsario.file.datalist.FileItem;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.utils.StringUtils;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Comparator can be used to compare File object by specified sortType or sortOrder.
 * If sort by size, the folder will be in array head
 * If sort by date, the folder will be in ahead
 * If sort by type, the folder will be in ahead
 * If sort by name, the folder will be in ahead
 */

public class FileComparator implements Comparator<FileItem> {

    /**
     * The no-argument constructor keeps these defaults: name, ascending.
     */
    private SortType sortType = SortType.SORT_BY_FILE_NAME;
    private SortOrder sortOrder = SortOrder.ASCENDING_ORDER;

    public FileComparator(SortType type, SortOrder order) {
        this.sortType = type;
        this.sortOrder = order;
    }

    public FileComparator() {
    }

    public enum SortType {
        SORT_BY_FILE_NAME,
        SORT_BY_FILE_DATE,
        SORT_BY_FILE_SIZE,
        SORT_BY_FILE_TYPE;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");
        @Nullable
        public static SortType fromIndex(int ordinal) {
            try {
                return values()[ordinal];
            } catch (Exception e) {
                LOG.error("FileSortType unknown type:{}", ordinal);
            }
            return null;
        }
    }

    public enum SortOrder {
        ASCENDING_ORDER,
        DESCENDING_ORDER;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");
        @Nullable
        public static SortOrder fromIndex(int ordinal) {
            try {
                return values()[ordinal];
            } catch (Exception e) {
                LOG.error("FileSortOrder unknown type:{}", ordinal);
            }
            return null;
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
     * "README", "name." or null give "".
     */
    private String getFileExtension(String fileName) {
        String extension = "";

        if (fileName != null && fileName.length() > 0) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex > -1 && dotIndex < (fileName.length() - 1)) {
                extension = fileName.substring(dotIndex + 1);
            }
        }

        return extension;
    }

    private int compareByDate(FileInfo o1, FileInfo o2) {
        // A directory sorts before a file in both orders; the order only affects items of the same
        // kind.
        if (o1.isDirectory != o2.isDirectory) {
            return o1.isDirectory ? -1 : 1;
        }

        long o1Time = o1.lastModified;
        long o2Time = o2.lastModified;
        // Equal timestamps skip the switch, so two files saved at the same time are ordered by
        // name.
        if (o1Time != o2Time) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return o1Time > o2Time ? 1 : -1;
                case DESCENDING_ORDER:
                    return o1Time > o2Time ? -1 : 1;
            }
        }

        return compareByName(o1, o2);
    }

    private int compareByType(FileInfo o1, FileInfo o2) {
        if (o1.isDirectory != o2.isDirectory) {
            return o1.isDirectory ? -1 : 1;
        }

        String o1Name = o1.name;
        String o2Name = o2.name;
        String o1Extension = getFileExtension(o1Name);
        String o2Extension = getFileExtension(o2Name);
        // The result is used only when the extensions differ ignoring case. "JPG" and "jpg" count
        // as equal and fall through to the name comparison.
        int ret = StringUtils.compare(o1Extension, o2Extension);
        if (!o1Extension.equalsIgnoreCase(o2Extension)) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return ret;
                case DESCENDING_ORDER:
                    return -ret;
            }
        }

        return compareByName(o1, o2);
    }

    private int compareByName(FileInfo o1, FileInfo o2) {
        if (o1.isDirectory != o2.isDirectory) {
            return o1.isDirectory ? -1 : 1;
        }

        int ret = StringUtils.compare(o1.name, o2.name);
        // Descending just negates the comparison, so names run Z to A but directories still come
        // first.
        if (sortOrder == SortOrder.DESCENDING_ORDER) {
            return -ret;
        }

        return ret;
    }

    private int compareBySize(FileInfo o1, FileInfo o2) {
        if (o1.isDirectory != o2.isDirectory) {
            return o1.isDirectory ? -1 : 1;
        }

        long o1Size = o1.size;
        long o2Size = o2.size;
        // Equal sizes, such as two empty files, fall back to the name order.
        if (o1Size != o2Size) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return o1Size > o2Size ? 1 : -1;
                case DESCENDING_ORDER:
                    return o1Size > o2Size ? -1 : 1;
            }
        }

        return compareByName(o1, o2);
    }

    @Override
    public int compare(FileItem o1, FileItem o2) {
        switch (sortType) {
            case SORT_BY_FILE_NAME:
            // Any unlisted type shares the name branch with SORT_BY_FILE_NAME.
            default:
                return compareByName(o1.getFileInfo(), o2.getFileInfo());
            case SORT_BY_FILE_DATE:
                return compareByDate(o1.getFileInfo(), o2.getFileInfo());
            case SORT_BY_FILE_SIZE:
                return compareBySize(o1.getFileInfo(), o2.getFileInfo());
            case SORT_BY_FILE_TYPE:
                return compareByType(o1.getFileInfo(), o2.getFileInfo());
        }
    }
}
