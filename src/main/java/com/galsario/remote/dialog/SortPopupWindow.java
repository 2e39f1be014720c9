/*
 * Popup for choosing the sort field and sort order, stored in UserPrefs as the string constants
 * below. The constructor inflates the layout and routes every option and the submit button to
 * onClick. It hides the favorites option when the policy does not allow that feature, then checks
 * the options that match the stored preferences. Each click keeps one option checked per group by
 * hand, reads back the checked state, writes both preferences and calls the listener, so every
 * click saves the choice, not only submit.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galsario.remote.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.PolicyManager;

import app.ui.binding.SortByBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger("ST-Main");


    /**
     * These strings are the stored preference values; renaming one means restoreSelections no
     * longer recognises values saved earlier.
     */
    private static final String sortByNameValue = "SORT_BY_COMPUTER_NAME";
    private static final String sortByOsValue = "SORT_BY_COMPUTER_OS";
    private static final String sortByStatusValue = "SORT_BY_COMPUTER_STATUS";
    private static final String sortAscendingValue = "SORT_IN_Ascending_ORDER";
    private static final String sortDescendingValue = "SORT_IN_Descending_ORDER";
    private static final String sortByFavoritesValue = "SORT_BY_COMPUTER_FAVORITES";


    private final UserPrefs userPrefs;

    private SortByBinding binding;
    private OnSortSubmitListener onSortSubmitListener;

    public SortPopupWindow(Context context, UserPrefs userPrefs) {
        this.userPrefs = userPrefs;
        binding = SortByBinding.inflate(LayoutInflater.from(context), null, false);

        View popupRootView = binding.getRoot();
        setContentView(popupRootView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a touch outside the popup or the back key
        // dismiss it.
        setFocusable(true);

        binding.submitBtn.setOnClickListener(this);

        binding.sortbyName.setOnClickListener(this);
        binding.sortbyOs.setOnClickListener(this);
        binding.sortbyStatus.setOnClickListener(this);
        binding.sortbyAscending.setOnClickListener(this);
        binding.sortbyDescending.setOnClickListener(this);
        binding.sortbyFavorites.setOnClickListener(this);


        if (!PolicyManager.getInstance().isFeatureAllowed(19)) {
            binding.sortbyFavorites.setVisibility(View.GONE);
        }
        restoreSelections();
    }

    /**
     * Ascending only when that option is checked; every other state, including neither being
     * checked, reports descending.
     */
    private String getSelectedOrder() {
        if (binding.sortbyAscending.isChecked()) {
            return sortAscendingValue;//升序
        } else {
            return sortDescendingValue;//降序
        }
    }

    /**
     * Checks the options in the order name, OS, status; if none of these is checked the result is
     * favorites, even when that option is hidden.
     */
    private String getSelectedSortType() {
        if (binding.sortbyName.isChecked()) {
            return sortByNameValue;//名称
        } else if (binding.sortbyOs.isChecked()) {
            return sortByOsValue;//OS
        } else if (binding.sortbyStatus.isChecked()) {
            return sortByStatusValue;//Status
        } else {
            return sortByFavoritesValue;//Favorites
        }
    }

    /**
     * Maps a clicked view id to the index checkOrder expects; an unknown id falls back to 0, which
     * is ascending.
     */
    private int orderIndexOf(int checkedId) {
        if (checkedId == R.id.sortby_ascending) {
            return 0;
        } else if (checkedId == R.id.sortby_descending) {
            return 1;
        }
        return 0;
    }

    /**
     * For example, R.id.sortby_status gives 2. An unknown id gives 0, which is name.
     */
    private int sortTypeIndexOf(int checkedId) {
        if (checkedId == R.id.sortby_name) {
            return 0;
        } else if (checkedId == R.id.sortby_os) {
            return 1;
        } else if (checkedId == R.id.sortby_status) {
            return 2;
        } else if (checkedId == R.id.sortby_favorites) {
            return 3;
        }
        return 0;
    }

    /**
     * A switch on a String throws NullPointerException, so both preferences must return non-null.
     * Unrecognised values leave the options as the layout inflated them.
     */
    private void restoreSelections() {
        String sortBy = userPrefs.getSortType();
        String orderBy = userPrefs.getSortOrder();
        switch (sortBy) {
            case sortByNameValue://名称
                checkSortType(0);
                break;
            case sortByOsValue://OS
                checkSortType(1);
                break;
            case sortByStatusValue://Status
                checkSortType(2);
                break;
            case sortByFavoritesValue://Favorites
                checkSortType(3);
                break;
            default:
                break;
        }
        switch (orderBy) {
            case sortAscendingValue://升序
                checkOrder(0);
                break;
            case sortDescendingValue://降序
                checkOrder(1);
                break;
            default:
                break;
        }

    }

    /**
     * Sets both options explicitly, so exactly one is checked for index 0 or 1; any other index
     * clears both.
     */
    private void checkOrder(int index) {
        boolean asc = index == 0;
        binding.sortbyAscending.setChecked(asc);
        boolean desc = index == 1;
        binding.sortbyDescending.setChecked(desc);
    }

    /**
     * For example, index 2 checks status and clears name, OS and favorites.
     */
    private void checkSortType(int index) {
        logger.trace("type:{}", index);
        boolean name = index == 0;
        binding.sortbyName.setChecked(name);
        boolean os = index == 1;
        binding.sortbyOs.setChecked(os);
        boolean status = index == 2;
        binding.sortbyStatus.setChecked(status);
        boolean favorites = index == 3;
        binding.sortbyFavorites.setChecked(favorites);
    }

    /**
     * The listener must be set before the first click, because onClick calls it without a null
     * check.
     */
    public void setOnSortSubmitListener(OnSortSubmitListener listener) {
        this.onSortSubmitListener = listener;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Submit changes no option and falls through to the shared save-and-notify steps below.
        if (vId == R.id.submit_btn) {
            //提交
        } else if (vId == R.id.sortby_name ||
                vId == R.id.sortby_os ||
                vId == R.id.sortby_status ||
                vId == R.id.sortby_favorites) {
            checkSortType(sortTypeIndexOf(vId));

        } else if (vId == R.id.sortby_ascending ||
                vId == R.id.sortby_descending) {
            checkOrder(orderIndexOf(vId));
        }

        String sortBy = getSelectedSortType();
        String orderBy = getSelectedOrder();

        userPrefs.setSortType(sortBy);
        userPrefs.setSortOrder(orderBy);

        // Fires after both preferences are written, so the listener can read the new sort settings
        // from UserPrefs.
        onSortSubmitListener.onSortSubmit();
    }


    public interface OnSortSubmitListener {
        /**
         * 点击提交的回调
         */
        void onSortSubmit();
    }
}
