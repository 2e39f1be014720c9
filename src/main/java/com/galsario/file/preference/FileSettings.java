/*
 * Stores how the remote file list is sorted and whether hidden files are shown.
 */
package com.galsario.file.preference;

import com.galsario.file.utils.FileComparator;

/**
 * Sorting and hidden-file display of the remote file list.
 */
public interface FileSettings {
    /**
     * Zero is the first position, which SortPopup's lists show as name and ascending.
     */
    int DEFAULT_SORT_TYPE = 0;
    int DEFAULT_SORT_ORDER = 0;

    void setFileSortType(int sortType);

    FileComparator.SortType getFileSortType();

    void setFileSortOrder(int sortOrder);

    FileComparator.SortOrder getFileSortOrder();

    void setShowHiddenFiles(boolean isShow);

    boolean isShowHiddenFiles();
}
