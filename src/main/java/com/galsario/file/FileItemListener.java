/*
 * Receives row clicks by position and actions on transfer items.
 */
package com.galsario.file;

import android.view.View;

public interface FileItemListener {
    void onItemClick(View view, int position);

    void onItemAction(View view, FileTransferItem item);
}
