/*
 * Removes in place every item whose name does not contain the search key. The match ignores case
 * only when isSortByFolder is true; otherwise it is case-sensitive.
 */
package com.galsario.file.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.file.datalist.FileItem;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;

import java.util.List;
import java.util.Locale;

public class FileNameFilter {

    public static void filterByName(String searchKey, @NonNull List<FileItem> fileItemList, boolean isSortByFolder) {
        // An empty or null key, or an empty list, leaves the list unchanged.
        if (TextUtils.isEmpty(searchKey) || fileItemList.isEmpty()) {
            return;
        }

        // Walking from the end means a removal never shifts an index that has not been visited
        // yet.
        for (int index = fileItemList.size() - 1; index >= 0; --index) {
            FileItem fileItem = fileItemList.get(index);
            FileInfo info = fileItem.getFileInfo();

            String itemName = info.name;
            if (isSortByFolder) {
                // Locale.US lower-casing gives the same result on every device locale, for both
                // the name and the key.
                itemName = itemName.toLowerCase(Locale.US);
            }

            String filterKey = isSortByFolder ? searchKey.toLowerCase(Locale.US) : searchKey;

            if (!itemName.contains(filterKey)) {
                fileItemList.remove(fileItem);
            }
        }
    }
}
