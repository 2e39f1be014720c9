/*
 * Shows a dialog for browsing and editing text notes, each with a name, subject and body, in
 * either a view mode or an edit mode. A NoteViewModel supplies the note list and the results of
 * create, update and delete as Resource values. Four observers react to these by showing or
 * dismissing one shared progress dialog, storing the chosen note id in UserPrefs and calling
 * updateView to redraw the fields. The editMode flag and selectedBean are shared by every handler,
 * and updateView reads editMode, so code that changes mode sets it before rendering. A popup list
 * picks another note or starts a new one, and a second popup offers duplicate and delete. Back or
 * close in edit mode asks before throwing away changed text.
 */
package com.galsario.remote;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.ui.binding.ItemMenuBinding;
import app.ui.binding.NoteEditBinding;
import app.ui.binding.RecyclerViewBinding;

import com.galsario.remote.adapters.RecyclerViewAdapters.ListItemAdapter;
import com.galsario.remote.bean.ListItemBean;
import com.galsario.remote.bean.NoteList;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.login.LoginManager2;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.widget.SimpleTextWatcher;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviteSosFragment extends DialogFragment implements ListItemAdapter.OnItemClickListener {

    public static final String TAG = "InviteSOSFragment";

    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private NoteViewModel viewModel;

    private NoteEditBinding binding;

    private ListItemAdapter listAdapter;
    private PopupWindow listPopup;
    private PopupWindow morePopup;

    private UserPrefs preferences;

    /**
     * True while the fields are editable. Change it only through setEditMode so that backCallback
     * stays enabled in step with it, which means back presses reach handleBack only in edit mode.
     */
    private boolean editMode;
    /**
     * Set from the list total when a list arrives, and used to enable the duplicate menu entry.
     */
    private boolean hasItems;
    /**
     * Derived from total and lastPage of the latest list, and used together with bean.shared to
     * enable the delete menu entry.
     */
    private boolean hasNextPage;
    /**
     * The note currently rendered. Null means a brand-new note, and id 0 means an unsaved
     * duplicate. The save button uses both cases to choose between createNote and updateNote.
     */
    private ListItemBean selectedBean;

    /**
     * Created in onCreateView and cleared in onDestroyView, so setEditMode can run while it is
     * null.
     */
    private OnBackPressedCallback backCallback;

    /**
     * When called before the callback exists, for example while restoring state in onCreateView,
     * only the flag changes. The callback constructor later reads editMode, so it starts in the
     * right state.
     */
    private void setEditMode(boolean isEdit) {
        editMode = isEdit;
        OnBackPressedCallback cb = this.backCallback;
        if (cb != null) {
            cb.setEnabled(isEdit);
        }
    }

    /**
     * In read-only mode the field stays clickable, so the click listener from onCreateView can
     * start editing. Its accessibility click action is relabelled with the edit label in that
     * mode, and the label is removed again in edit mode. Hints appear only while editing.
     */
    private void setEditTextState(EditText edt, boolean isEdit, @StringRes int hintId) {
        edt.setActivated(isEdit);
        edt.setFocusable(isEdit);
        edt.setFocusableInTouchMode(isEdit);
        edt.setCursorVisible(isEdit);
        edt.setLongClickable(isEdit);
        edt.setClickable(!isEdit);
        edt.setHint(isEdit ? getString(hintId) : null);

        ViewCompat.replaceAccessibilityAction(edt,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                isEdit ? null : getString(R.string.EDIT_LABEL), null);

        // A field that had focus before leaving edit mode gives up its cursor and focus here.
        if (!isEdit) {
            edt.clearFocus();
        }
    }

    /**
     * LOADING shows progress. SUCCESS picks the note to show, fills in missing names and refills
     * the adapter. Any other status only dismisses progress.
     */
    private final Observer<Resource<NoteList>> serverListObserver = new Observer<Resource<NoteList>>() {
        @Override
        public void onChanged(Resource<NoteList> res) {
            if (res == null) return;

            switch (res.status) {
                case LOADING: {
                    showProgressDialog();
                    break;
                }

                case SUCCESS: {
                    dismissProgressDialog();
                    hasItems = res.data.total > 0;
                    // Example: total 5 with lastPage 6 gives false, and any other lastPage gives
                    // true.
                    hasNextPage = res.data.total + 1 != res.data.lastPage;
                    // Only the list is copied. The beans are the same objects as in res.data, so
                    // the name defaults set below also change res.data's beans.
                    List<ListItemBean> items = new ArrayList<>(res.data.items);

                    // The bean whose id matches the stored id wins, and only the first match
                    // counts. Otherwise the first item is used, or null for an empty list.
                    // Example: stored id 7 with item ids 3, 7, 9 picks the second item.
                    int otId = preferences.getTempId();
                    ListItemBean otBean = items.isEmpty() ? null : items.get(0);
                    boolean found = false;
                    for (ListItemBean itemBean : items) {
                        if (!found && itemBean.id == otId) {
                            found = true;
                            otBean = itemBean;
                        }
                        // Blank names get a placeholder, UNTITLED for non-shared notes and UNNAMED
                        // for shared ones.
                        if (!itemBean.shared && StringUtils.isBlank(itemBean.name)) {
                            itemBean.name = getString(R.string.UNTITLED);
                        }
                        if (itemBean.shared && StringUtils.isBlank(itemBean.name)) {
                            itemBean.name = getString(R.string.UNNAMED);
                        }
                    }
                    // In edit mode the fields are not redrawn, because updateView clears them and
                    // would wipe text the user is typing.
                    if (!editMode) {
                        updateView(otBean);
                    }
                    // When the stored id was not found, this replaces it with the first item's id.
                    if (otBean != null) {
                        preferences.setTempId(otBean.id);
                        listAdapter.setSelectedId(otBean.id);
                    }
                    listAdapter.setData(items, hasItems);
                    break;
                }

                default: {
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    /**
     * Observes the delete result. On success the stored id goes back to 0, so the next list falls
     * back to its first item. It neither redraws nor refetches by itself.
     */
    private final Observer<Resource<Boolean>> resetObserver = new Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> res) {
            if (res == null) return;

            switch (res.status) {
                case LOADING: {
                    showProgressDialog();
                    break;
                }

                case SUCCESS: {
                    preferences.setTempId(0);
                    dismissProgressDialog();
                    break;
                }

                default: {
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    /**
     * Observes the create result. The result holder is reset to null both on success and on
     * failure, so observing it again after the view is recreated does not replay an old outcome;
     * the observer returns early on null. On success the new id is remembered and the dialog
     * returns to view mode showing the saved note.
     */
    private final Observer<Resource<ListItemBean>> saveObserver = new Observer<Resource<ListItemBean>>() {
        @Override
        public void onChanged(Resource<ListItemBean> res) {
            if (res == null) return;

            switch (res.status) {
                case LOADING: {
                    showProgressDialog();
                    break;
                }

                case SUCCESS: {
                    preferences.setTempId(res.data.id);
                    viewModel.getCreateResult().setValue(null);
                    dismissProgressDialog();
                    setEditMode(false);
                    updateView(res.data);
                    break;
                }

                default: {
                    viewModel.getCreateResult().setValue(null);
                    showSaveFailedDialog();
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    /**
     * Observes the update result and follows the same pattern as saveObserver. The returned bean
     * becomes the selection, so later comparisons against the fields use the server's copy.
     */
    private final Observer<Resource<ListItemBean>> selectObserver = new Observer<Resource<ListItemBean>>() {
        @Override
        public void onChanged(Resource<ListItemBean> res) {
            if (res == null) return;

            switch (res.status) {
                case LOADING: {
                    showProgressDialog();
                    break;
                }

                case SUCCESS: {
                    preferences.setTempId(res.data.id);
                    viewModel.getUpdateResult().setValue(null);
                    dismissProgressDialog();
                    setEditMode(false);
                    selectedBean = res.data;
                    updateView(selectedBean);
                    break;
                }

                default: {
                    viewModel.getUpdateResult().setValue(null);
                    showSaveFailedDialog();
                    dismissProgressDialog();
                    break;
                }
            }
        }
    };

    /**
     * The tag lookup stops repeated LOADING events from stacking several progress dialogs.
     * executePendingTransactions makes the new fragment findable by tag at once, so a quick
     * dismissProgressDialog after it still finds it. Any exception from show is logged and
     * swallowed.
     */
    private void showProgressDialog() {
        DialogFragment fragment = (DialogFragment)
                getParentFragmentManager().findFragmentByTag("ServerListActionProgressDialog");
        if (fragment == null) {
            DialogFragment dialogFragment = new ServerListActionProgressDialog();
            try {
                dialogFragment.show(getParentFragmentManager(), "ServerListActionProgressDialog");
                getParentFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                logger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    /**
     * After dismiss, the fragment is also removed explicitly if it is still attached. A missing
     * fragment makes this a no-op, so it is safe to call on every non-LOADING status.
     */
    private void dismissProgressDialog() {
        try {
            DialogFragment fragment = (DialogFragment)
                    getParentFragmentManager().findFragmentByTag("ServerListActionProgressDialog");
            if (fragment != null) {
                fragment.dismiss();
                if (fragment.isAdded()) {
                    getParentFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        } catch (Exception e) {
            logger.error("dismissProgressDialog exception:\n", e);
        }
    }

    /**
     * Does nothing when already editing. Otherwise it re-renders the current bean in edit mode.
     * When a field is given, that field gets focus with the caret at the end of its text.
     */
    private void startEditing(final @Nullable EditText editText) {
        if (editMode) {
            return;
        }
        setEditMode(true);
        updateView(selectedBean);
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            // The keyboard request is posted so it runs after the current click and focus
            // handling. The check inside skips it if the fragment lost its context or the field
            // left the window in the meantime.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = getContext();
                    if (ctx != null && editText.isAttachedToWindow()) {
                        InputMethodManager inputMethodManager = ContextCompat.getSystemService(ctx, InputMethodManager.class);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns to view mode. If no saved bean is selected, for example after starting a new note or
     * a duplicate, it picks the stored id or the first adapter item, the same rule the list
     * observer uses. With an
     * empty adapter the view shows nothing.
     */
    private void restoreSelection() {
        logger.trace("");
        setEditMode(false);

        // A saved note, one with a non-zero id, stays selected. Only a null or id-0 selection is
        // replaced, and only when the adapter has items.
        if ((selectedBean == null || selectedBean.id == 0) && listAdapter != null
                && listAdapter.getItems() != null
                && !listAdapter.getItems().isEmpty()) {
            List<ListItemBean> items = new ArrayList<>(listAdapter.getItems());
            int otId = preferences.getTempId();
            ListItemBean otBean = items.get(0);
            // Takes the first item whose id equals the stored id. Example: stored id 9 with items
            // 4, 9 gives item 9, and stored id 0 with no matching item gives item 4.
            for (ListItemBean itemBean : items) {
                if (itemBean.id == otId) {
                    otBean = itemBean;
                    break;
                }
            }
            selectedBean = otBean;
        }
        updateView(selectedBean);
    }

    /**
     * Compares the raw field text with selectedBean. With no bean, any non-blank field counts as a
     * change. Objects.equals treats a null bean field and an empty text as different, so a bean
     * whose subject is null reports a change even when the subject field is empty.
     */
    private boolean hasUnsavedChanges() {
        if (binding == null) return false;
        String name = binding.etName.getText().toString();
        String subject = binding.etSubject.getText().toString();
        String body = binding.etBodyText.getText().toString();
        if (selectedBean == null) {
            return !StringUtils.isBlank(name) || !StringUtils.isBlank(subject) || !StringUtils.isBlank(body);
        }
        return !Objects.equals(selectedBean.name, name)
                || !Objects.equals(selectedBean.subject, subject)
                || !Objects.equals(selectedBean.text, body);
    }

    /**
     * Needs the root view's window token, so before the view is attached, or after binding is
     * cleared, it does nothing.
     */
    private void hideKeyboard() {
        if (binding != null) {
            Context ctx = getContext();
            View root = binding.getRoot();
            IBinder token = root.getWindowToken();
            if (ctx != null && token != null) {
                InputMethodManager imm = ContextCompat.getSystemService(ctx, InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(token, 0);
                }
            }
        }
    }

    /**
     * Shown only if no fragment already holds the tag. The positive button runs discardListener,
     * and the negative button has no listener attached here.
     */
    private void showDiscardDialog() {
        FragmentManager fx = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fx.findFragmentByTag(discardTag);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.DISCARD_TITLE))
                    .setMessage(getString(R.string.DISCARD_MESSAGE))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .setPositiveButton(getString(R.string.DISCARD_OK), discardListener)
                    .create();
            try {
                dialog.show(fx, discardTag);
                fx.executePendingTransactions();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    /**
     * The positive button retries by clicking save again, which re-reads whatever text the fields
     * hold at that moment.
     */
    private void showSaveFailedDialog() {
        FragmentManager fx = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fx.findFragmentByTag(saveFailedTag);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.SAVE_FAILED_TITLE))
                    .setMessage(getString(R.string.SAVE_FAILED_MESSAGE))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .setPositiveButton(getString(R.string.SAVE_FAILED_OK), saveFailedListener)
                    .create();
            try {
                dialog.show(fx, saveFailedTag);
                fx.executePendingTransactions();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Shared by the close button and the back callback. In view mode it closes the dialog. In edit
     * mode it asks before discarding changed text, or goes straight back to view mode when nothing
     * differs.
     */
    private void handleBack() {
        if (!editMode) {
            dismiss();
            return;
        }

        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            restoreSelection();
        }
    }

    private final String discardTag = "DISCARD_TAG";
    private final DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves edit mode and re-renders the kept or fallback selection, dropping the typed
            // text.
            restoreSelection();
        }
    };

    private final String saveFailedTag = "SAVE_FAILED_TAG";
    private final DialogInterface.OnClickListener saveFailedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After onDestroyView binding is null, so a late click does nothing.
            if (binding == null) return;
            binding.save.performClick();
        }
    };

    /**
     * Follows the same find-or-show pattern as the other confirmation dialogs. The positive button
     * runs deleteListener.
     */
    private void showDeleteDialog() {
        FragmentManager fx = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fx.findFragmentByTag(deleteTag);
        if (dialog == null) {
            dialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.DELETE_TITLE))
                    .setMessage(getString(R.string.DELETE_MESSAGE))
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .setPositiveButton(getString(R.string.OK), deleteListener)
                    .create();
            try {
                dialog.show(fx, deleteTag);
                fx.executePendingTransactions();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Shows the given dialog under the tag unless a fragment with that tag already exists, in
     * which case it only logs a trace.
     */
    private void showDialog(DialogFragment dialog, final String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager fx = getParentFragmentManager();
        DialogFragment fragment = (DialogFragment) fx.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                dialog.show(fx, tag);
                fx.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showDialog exception:\n", e);
            }
        } else {
            logger.trace("tag:{} already in stack", tag);
        }
    }

    private final String deleteTag = "DELETE_TAG";
    private final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the note held in selectedBean at the moment of the click, not at the moment
            // the menu was opened. The outcome arrives through resetObserver.
            viewModel.deleteNote(((RemoteApp) requireActivity().getApplicationContext()).getPolicyStore().get(), selectedBean.id);
        }
    };

    /**
     * Both popups are created focusable, the true argument. This also creates listAdapter, which
     * serverListObserver writes to, so it must run before the observers are attached in
     * onCreateView.
     */
    private void initPopups() {
        View popupContent = RecyclerViewBinding.inflate(getLayoutInflater(), null, false).getRoot();
        listPopup = new PopupWindow(popupContent,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        listPopup.setElevation(40);

        LinearLayout morePopContent = ItemMenuBinding.inflate(getLayoutInflater(), null, false).getRoot();
        morePopup = new PopupWindow(morePopContent,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        morePopup.setElevation(40);

        RecyclerView listView = popupContent.findViewById(R.id.LIST_VIEW);
        listView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        listAdapter = new ListItemAdapter(getContext(), this);
        listView.setAdapter(listAdapter);
    }

    /**
     * Positions below getDataCount are notes. Any later position, the adapter's extra row, starts
     * a new note: edit mode, a null selection and empty fields titled TITLE_ADD. Example: with 3
     * notes, position 3 starts a new note.
     */
    @Override
    public void onItemClick(int position) {
        if (position < listAdapter.getDataCount()) {
            // The mode is left unchanged here, so the chosen note is rendered in whichever mode is
            // current.
            updateView(listAdapter.getItems().get(position));
        } else {
            setEditMode(true);
            selectedBean = null;
            updateView(null);
        }
        listPopup.dismiss();
    }

    /**
     * Sends the subject and body as plain text through a system chooser. A null bean does nothing,
     * and a device with no app that can handle the intent gets a toast instead.
     */
    public void shareBean(ListItemBean bean) {
        if (bean != null) {
            String name = getString(R.string.APP_NAME);
            String title = String.format(getString(R.string.SHARE_TITLE_FORMAT), name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, bean.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, bean.getBody());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            try {
                startActivity(Intent.createChooser(intent, title));
            } catch (ActivityNotFoundException e) {
                logger.warn("Exception:\n", e);
                Toast.makeText(getContext(), R.string.NO_APP_TO_SHARE, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders either mode and makes bean the selection, even when it is null. The fields are
     * cleared first, so a null bean leaves them empty. A non-null bean is stored as the remembered
     * id, except the id 0 of a duplicate, which is not stored.
     */
    private void updateView(final ListItemBean bean) {
        // Before the view exists or after it is destroyed, nothing happens, and selectedBean is
        // not changed either.
        if (binding == null) return;
        this.selectedBean = bean;
        setEditTextState(binding.etName, editMode, R.string.HINT_NAME);
        setEditTextState(binding.etSubject, editMode, R.string.HINT_SUBJECT);
        setEditTextState(binding.etBodyText, editMode, R.string.HINT_BODY);
        if (!editMode) {
            hideKeyboard();
        }
        // View-mode controls and edit-mode controls are toggled as opposite groups by the single
        // editMode flag.
        binding.layout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        binding.more.setVisibility(editMode ? View.GONE : View.VISIBLE);
        binding.etName.setVisibility(editMode ? View.VISIBLE : View.GONE);
        binding.btnLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        binding.viewModeGroup.setVisibility(editMode ? View.GONE : View.VISIBLE);
        binding.refresh.setVisibility(editMode ? View.GONE : View.VISIBLE);
        binding.save.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // These are provisional. The setText calls below fire the text watchers, and updateButtons
        // then sets the copy and save buttons from the final field text.
        binding.copySub.setEnabled(bean != null && !StringUtils.isBlank(bean.getSubject()));
        binding.copyBody.setEnabled(bean != null && !StringUtils.isBlank(bean.getBody()));

        // After the last setText, updateButtons compares the fields with the bean just stored in
        // selectedBean. Save therefore starts disabled and is enabled only once the text differs
        // from it.
        binding.etSubject.setText("");
        binding.etBodyText.setText("");
        binding.etName.setText("");

        // In edit mode, a null bean gets TITLE_ADD and any other bean, a duplicate included, gets
        // EDIT_LABEL. View mode always shows TITLE_VIEW.
        binding.title.setText(editMode ? (bean == null ? R.string.TITLE_ADD : R.string.EDIT_LABEL) : R.string.TITLE_VIEW);

        if (bean != null) {
            if (bean.id != 0) {
                preferences.setTempId(bean.id);
            }
            binding.currentTemp.setText(StringUtils.isBlank(bean.getName()) ? getString(R.string.UNNAMED) : bean.name);

            binding.etSubject.setText(bean.getSubject());
            binding.etBodyText.setText(bean.getBody());
            binding.editBtn.setVisibility(bean.isEditable() ? View.VISIBLE : View.GONE);
            binding.etName.setText(bean.name);

            // The menu listeners are rebound on each render so they capture the bean now shown.
            if (morePopup != null) {
                View duplicateMenu = morePopup.getContentView().findViewById(R.id.DUPLICATE_MENU);
                duplicateMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        morePopup.dismiss();
                        setEditMode(true);
                        // Example: a note named Trip becomes Trip followed by a space and
                        // COPY_SUFFIX, and a blank name starts from UNTITLED.
                        String name = (StringUtils.isBlank(bean.name) ? getString(R.string.UNTITLED) : bean.name) + " " + getString(R.string.COPY_SUFFIX);
                        String subject = bean.subject;
                        String body = bean.text;
                        // The zero id makes the save button call createNote for this copy instead
                        // of updateNote.
                        ListItemBean newBean = new ListItemBean(0, name, subject, body, null, true);
                        updateView(newBean);
                    }
                });
                duplicateMenu.setEnabled(hasItems);
                View deleteMenu = morePopup.getContentView().findViewById(R.id.DELETE_MENU);
                deleteMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        morePopup.dismiss();
                        showDeleteDialog();
                    }
                });
                // Delete is offered only when both the note's shared flag and hasNextPage are
                // true.
                deleteMenu.setEnabled(bean.shared && hasNextPage);
            }
        }
    }

    /**
     * Save is enabled when at least one field is non-blank and the text differs from selectedBean,
     * or when there is no selectedBean. Example: on a new note, typing A into the name enables
     * save, and clearing it again disables it. Runs from the text watchers on every edit.
     */
    private void updateButtons() {
        String name = binding.etName.getText().toString();
        String subject = binding.etSubject.getText().toString();
        String body = binding.etBodyText.getText().toString();

        boolean theSame = false;
        if (!StringUtils.isBlank(name) || !StringUtils.isBlank(subject) || !StringUtils.isBlank(body)) {
            if (null != selectedBean) {
                theSame = ObjectUtils.isEqual(selectedBean.name, name)
                        && ObjectUtils.isEqual(selectedBean.subject, subject)
                        && ObjectUtils.isEqual(selectedBean.text, body);
            }
        } else {
            // all fields are empty
            theSame = true;
        }

        binding.save.setEnabled(!theSame);
        binding.copySub.setEnabled(!StringUtils.isBlank(subject));
        binding.copyBody.setEnabled(!StringUtils.isBlank(body));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The custom style is applied before the dialog is created.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.THEME);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // State is restored before the callback and views exist, so setEditMode only sets the flag
        // here.
        if (savedInstanceState != null) {
            setEditMode(savedInstanceState.getBoolean("isEdit", false));
            selectedBean = (ListItemBean) savedInstanceState.getSerializable(ListItemBean.class.getSimpleName());
        }

        binding = NoteEditBinding.inflate(inflater, container, false);

        LoginManager2 loginInfo = ((RemoteApp) requireActivity().getApplication()).getLoginInfo();
        // The preferences, and with them the stored note id, are built from the app's current
        // login option.
        preferences = new UserPrefs(requireActivity().getApplicationContext(), loginInfo.getLoginOption());

        // Must come before the observers, because serverListObserver writes to listAdapter.
        initPopups();

        // Scoped to this fragment, so the same ViewModel and its last results outlive a
        // configuration change.
        viewModel = new ViewModelProvider(InviteSosFragment.this).get(NoteViewModel.class);
        // Observers use the view lifecycle, so they stop receiving results once the view is
        // destroyed and binding is null.
        viewModel.getNoteList().observe(getViewLifecycleOwner(), serverListObserver);
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), resetObserver);

        // The list is fetched again every time the view is created, including after recreation.
        viewModel.fetchNoteList(((RemoteApp) requireActivity().getApplicationContext()).getPolicyStore().get());
        viewModel.getCreateResult().observe(getViewLifecycleOwner(), saveObserver);
        viewModel.getUpdateResult().observe(getViewLifecycleOwner(), selectObserver);

        binding.currentTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] pos = new int[2];
                // Anchors the popup just below the header. Example: header at window position (40,
                // 200) with height 48 opens the list at (40, 248).
                binding.currentTemp.getLocationInWindow(pos);
                // The list is reselected to the stored id before showing, since the selection may
                // have changed while the popup was closed.
                listAdapter.setSelectedId(preferences.getTempId());
                listPopup.showAtLocation(binding.currentTemp, Gravity.START | Gravity.TOP, pos[0], binding.currentTemp.getHeight() + pos[1]);
            }
        });

        binding.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts editing without focusing any particular field.
                startEditing(null);
            }
        });

        // Clicking a read-only subject or body starts editing with that field focused. This
        // happens only for a selected note that is editable, and the check stops clicks in edit
        // mode from doing anything.
        final View.OnClickListener editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode && selectedBean != null && selectedBean.isEditable()) {
                    startEditing((EditText) v);
                }
            }
        };

        binding.etSubject.setOnClickListener(editClickListener);
        binding.etBodyText.setOnClickListener(editClickListener);

        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Starts enabled only if editMode, possibly restored from saved state above, is already
        // true.
        backCallback = new OnBackPressedCallback(editMode) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        };

        Dialog dialog = getDialog();
        // Added with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        if (dialog instanceof ComponentDialog) {
            ((ComponentDialog) dialog).getOnBackPressedDispatcher()
                    .addCallback(getViewLifecycleOwner(), backCallback);
        } else {
            logger.warn("Dialog is not a ComponentDialog ({}), system back bypasses the discard prompt",
                    dialog != null ? dialog.getClass().getName() : null);
        }

        binding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBean(selectedBean);
            }
        });

        binding.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] pos = new int[2];
                // With END gravity the x offset counts from the right edge of the window. Example:
                // decor width 1080, button width 96 at x 960 gives 24, so the popup's right edge
                // lines up with the button's right edge.
                binding.more.getLocationInWindow(pos);

                morePopup.showAtLocation(binding.more, Gravity.END | Gravity.TOP,
                        requireActivity().getWindow().getDecorView().getWidth() - binding.more.getWidth() - pos[0],
                        binding.more.getHeight() + pos[1]);
            }
        });

        binding.copyBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the field's current text, which can include unsaved edits, not the saved
                // bean's text.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData
                        .newPlainText("text", binding.etBodyText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.COPIED, Toast.LENGTH_SHORT).show();
            }
        });

        binding.copySub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the subject field's current text in the same way as the body copy.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData
                        .newPlainText("subject", binding.etSubject.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.COPIED, Toast.LENGTH_SHORT).show();
            }
        });

        binding.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any resulting list is applied by serverListObserver, which leaves the fields
                // alone in edit mode.
                viewModel.fetchNoteList(((RemoteApp) getContext().getApplicationContext()).getPolicyStore().get());
            }
        });

        // Every edit to any of the three fields recomputes the button states.
        binding.etName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateButtons();
                super.afterTextChanged(editable);
            }
        });
        binding.etSubject.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateButtons();
                super.afterTextChanged(editable);
            }
        });
        binding.etBodyText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateButtons();
                super.afterTextChanged(editable);
            }
        });

        binding.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name is sent as UNNAMED, but the comparison below still uses the raw
                // field text.
                String name = StringUtils.isBlank(binding.etName.getText().toString()) ? getString(R.string.UNNAMED) : binding.etName.getText().toString();

                // A null selection or id 0 means a new note or an unsaved duplicate, so these
                // always create a new note.
                if (selectedBean == null || selectedBean.id == 0) {
                    viewModel.createNote(((RemoteApp) requireActivity().getApplicationContext()).getPolicyStore().get(),
                            name,
                            binding.etSubject.getText().toString(),
                            binding.etBodyText.getText().toString());
                } else {
                    // When nothing differs from the selected note, no request is made and the
                    // dialog just returns to view mode. Otherwise updateNote sends the note's id,
                    // and the result arrives through selectObserver.
                    if (ObjectUtils.isEqual(selectedBean.name, binding.etName.getText().toString())
                            && ObjectUtils.isEqual(selectedBean.subject, binding.etSubject.getText().toString())
                            && ObjectUtils.isEqual(selectedBean.text, binding.etBodyText.getText().toString())) {
                        setEditMode(false);
                        updateView(selectedBean);

                    } else {
                        viewModel.updateNote(((RemoteApp) requireActivity().getApplicationContext()).getPolicyStore().get(),
                                selectedBean.id,
                                name,
                                binding.etSubject.getText().toString(),
                                binding.etBodyText.getText().toString());
                    }
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // With binding null, updateView, hasUnsavedChanges, hideKeyboard and the save-failed retry
        // all turn into no-ops.
        binding = null;
        backCallback = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These two keys are read back in onCreateView. selectedBean is stored as a Serializable.
        outState.putBoolean("isEdit", editMode);
        outState.putSerializable(ListItemBean.class.getSimpleName(), selectedBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View decor = dialog.getWindow().getDecorView();
            // Requests dark status bar icons on phones and light ones on tablets.
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(dialog.getWindow(), decor);
            controller.setAppearanceLightStatusBars(!ViewUtils.isTablet(dialog.getContext()));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Open popups are closed here, because their positions were computed from the layout
        // before the change.
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

}
