/*
 * Displays a small floating menu of file actions next to an anchor view and reports the tapped
 * action together with the item the menu was opened for. The constructor inflates the layout and
 * wires each row once. show stores the item, enables or disables the download row, computes a
 * position and opens the popup. Each row click passes the action to the registered ActionListener,
 * if one is set, and then dismisses the popup.
 */
package com.galsario.file;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.galsario.file.datalist.FileItem;
import com.galsario.remote.utils.ViewUtils;

import filebinding.PopupFileActionBinding;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileActionPopup extends PopupWindow {
    private final Logger logger = LoggerFactory.getLogger("ST-Trans");

    public enum Action {
        DOWNLOAD, // Download file
        SELECT,   // Select item
        RENAME,    // Rename file
        REMOVE     // Remove file
    }

    public interface ActionListener {
        void onAction(Action action, FileItem item);
    }

    /**
     * Kept so the toast text can be built when download is disabled.
     */
    private Context context;
    private PopupFileActionBinding binding;
    /**
     * show replaces this on each call, so row clicks report the item the popup was last opened
     * for.
     */
    private FileItem item;
    private ActionListener listener;

    public FileActionPopup(Context context) {
        this.context = context;
        binding = PopupFileActionBinding.inflate(LayoutInflater.from(context));

        setContentView(binding.getRoot());
        setBackgroundDrawable(ResourcesCompat.getDrawable(
                context.getResources(), R.drawable.bg_file_action_popup, null));

        setupActions(context);
    }

    /**
     * Returns window coordinates {x, y} for showAtLocation. The popup goes below the anchor unless
     * the space under it is smaller than the popup height: with a 2000 px screen, an anchor top of
     * 1800 and a height of 100, only 100 px remain, so a 300 px popup is placed at y = 1500.
     */
    private int[] computeLocation(View anchor, View popupView) {
        int[] result = new int[2];
        int[] windowCoordinates = new int[2];
        anchor.getLocationInWindow(windowCoordinates);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        anchor.getDisplay().getMetrics(displayMetrics);

        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Measure the popup view
        popupView.measure(0, 0);
        // measure(0, 0) requests an unconstrained measurement, which gives the popup's natural
        // height and width.
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        boolean showAbove = (screenHeight - windowCoordinates[1] - anchorHeight) < popupHeight;

        int remainingWidth = screenWidth - windowCoordinates[0];

        // x depends only on the anchor's left edge: with a 1080 px wide screen, an anchor x of 600
        // and 120 dp coming to 330 px, x = 1080 - 330 - 480 / 2 = 510.
        result[0] = screenWidth - ViewUtils.dpToPx(anchor.getContext(), 120) - remainingWidth / 2;

        if (showAbove) {
            result[1] = windowCoordinates[1] - popupHeight;
        } else {
            result[1] = windowCoordinates[1] + anchorHeight;
        }

        return result;
    }

    private void setupActions(Context context) {
        // This 120 dp width is the same amount computeLocation subtracts when it computes x.
        int width = ViewUtils.dpToPx(context, 120);
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable lets a tap outside the popup close it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setElevation(10);

        // download action
        binding.itemDownload.setOnClickListener(view -> {
            if (listener != null)
                listener.onAction(Action.DOWNLOAD, item);
            dismiss();
        });

        binding.itemRename.setOnClickListener(view -> {
            if (listener != null)
                listener.onAction(Action.RENAME, item);
            dismiss();
        });

        // select action
        binding.itemSelect.setOnClickListener(view -> {
            if (listener != null)
                listener.onAction(Action.SELECT, item);
            dismiss();
        });

        binding.itemRemove.setOnClickListener(view -> {
            if (listener != null)
                listener.onAction(Action.REMOVE, item);
            dismiss();
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * actionEnable affects only the download row; rename, select and remove stay active.
     */
    public void show(View anchor, FileItem item, boolean actionEnable) {
        this.item = item;
        // download action enable
        binding.itemDownload.setEnabled(actionEnable);
        binding.itemDownload.setClickable(actionEnable);
        binding.itemDownload.setFocusable(actionEnable);

        // show the reason when download is disabled
        if (actionEnable)
            binding.downloadContainer.setOnClickListener(null);
        else
            binding.downloadContainer.setOnClickListener(view -> {
                String requirePermissionMessage =
                        context.getString(R.string.download_disabled_reason);
                Toast.makeText(context, requirePermissionMessage, Toast.LENGTH_LONG).show();
            });

        // The position is recomputed on every show, using the popup's root view and the current
        // anchor.
        int[] result = computeLocation(anchor, binding.getRoot());
        showAtLocation(anchor, Gravity.TOP | Gravity.START, result[0], result[1]);
    }

}
