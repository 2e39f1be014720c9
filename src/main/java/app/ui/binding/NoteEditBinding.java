/*
 * Binds the note_edit layout, rooted at a LinearLayout, to typed fields for its text views,
 * EditTexts, image buttons, material buttons and containers. inflate builds the tree and hands the
 * root to bind, which checks eighteen ids in alphabetical order of id name and throws on the first
 * missing one. The private constructor stores those eighteen views and then looks up one more,
 * view_mode_group, itself, so that view is fetched from the root after the others rather than
 * checked by bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.R;

public final class NoteEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Not a constructor argument: it is assigned last in the constructor by a findViewById on the
     * root, and bind never checks it, so bind completes whether or not the layout contains
     * view_mode_group.
     */
    @NonNull
    public final LinearLayout viewModeGroup;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final LinearLayout btnLayout;

    @NonNull
    public final ImageButton close;

    @NonNull
    public final ImageButton copyBody;

    @NonNull
    public final ImageButton copySub;

    @NonNull
    public final TextView currentTemp;

    @NonNull
    public final TextView currentTempEdit;

    /**
     * Typed as MaterialButton, as is sendBtn, so the views with ids edit_btn and send_btn must be
     * MaterialButtons or subclasses; otherwise the typed assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final MaterialButton editBtn;

    @NonNull
    public final EditText etBodyText;

    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etSubject;

    @NonNull
    public final LinearLayout layout;

    @NonNull
    public final ImageButton more;

    @NonNull
    public final ImageButton refresh;

    @NonNull
    public final TextView save;

    @NonNull
    public final MaterialButton sendBtn;

    @NonNull
    public final TextView subject;

    @NonNull
    public final TextView title;

    /**
     * Parameter order follows bind's lookup order rather than field declaration order, and
     * viewModeGroup has no parameter at all.
     */
    private NoteEditBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
            @NonNull LinearLayout btnLayout, @NonNull ImageButton close,
            @NonNull ImageButton copyBody, @NonNull ImageButton copySub,
            @NonNull TextView currentTemp, @NonNull TextView currentTempEdit,
            @NonNull MaterialButton editBtn, @NonNull EditText etBodyText,
            @NonNull EditText etName, @NonNull EditText etSubject, @NonNull LinearLayout layout,
            @NonNull ImageButton more, @NonNull ImageButton refresh, @NonNull TextView save,
            @NonNull MaterialButton sendBtn, @NonNull TextView subject, @NonNull TextView title) {
        this.root = rootView;
        this.bodyText = bodyText;
        this.btnLayout = btnLayout;
        this.close = close;
        this.copyBody = copyBody;
        this.copySub = copySub;
        this.currentTemp = currentTemp;
        this.currentTempEdit = currentTempEdit;
        this.editBtn = editBtn;
        this.etBodyText = etBodyText;
        this.etName = etName;
        this.etSubject = etSubject;
        this.layout = layout;
        this.more = more;
        this.refresh = refresh;
        this.save = save;
        this.sendBtn = sendBtn;
        this.subject = subject;
        this.title = title;
        // Depends on root having been assigned above, since the lookup starts from this.root;
        // findViewById here searches the root view and everything under it.
        this.viewModeGroup = this.root.findViewById(R.id.view_mode_group);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static NoteEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoteEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the view added to parent, when attachToParent is
        // true, is the same one passed to bind.
        View root = inflater.inflate(R.layout.note_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoteEditBinding bind(@NonNull View rootView) {
        // id names the lookup in progress; if et_subject is missing after the first ten checks
        // succeed, id is still R.id.et_subject at the throw and the message names it.
        int id;
        missingId: {
            id = R.id.body_text;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText != null) {
                id = R.id.btn_layout;
                LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
                if (btnLayout != null) {
                    id = R.id.close;
                    ImageButton close = ViewBindings.findChildViewById(rootView, id);
                    if (close != null) {
                        id = R.id.copy_body;
                        ImageButton copyBody = ViewBindings.findChildViewById(rootView, id);
                        if (copyBody != null) {
                            id = R.id.copy_sub;
                            ImageButton copySub = ViewBindings.findChildViewById(rootView, id);
                            if (copySub != null) {
                                id = R.id.current_temp;
                                TextView currentTemp = ViewBindings.findChildViewById(rootView, id);
                                if (currentTemp != null) {
                                    id = R.id.current_temp_edit;
                                    TextView currentTempEdit = ViewBindings.findChildViewById(rootView, id);
                                    if (currentTempEdit != null) {
                                        id = R.id.edit_btn;
                                        MaterialButton editBtn = ViewBindings.findChildViewById(rootView, id);
                                        if (editBtn != null) {
                                            id = R.id.et_body_text;
                                            EditText etBodyText = ViewBindings.findChildViewById(rootView, id);
                                            if (etBodyText != null) {
                                                // This is the same R.id.et_name constant
                                                // CreateDialogBinding uses; each bind searches only
                                                // under its own rootView, so the shared id causes no
                                                // mixing between the two layouts.
                                                id = R.id.et_name;
                                                EditText etName = ViewBindings.findChildViewById(rootView, id);
                                                if (etName != null) {
                                                    id = R.id.et_subject;
                                                    EditText etSubject = ViewBindings.findChildViewById(rootView, id);
                                                    if (etSubject != null) {
                                                        id = R.id.layout;
                                                        LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
                                                        if (layout != null) {
                                                            id = R.id.more;
                                                            ImageButton more = ViewBindings.findChildViewById(rootView, id);
                                                            if (more != null) {
                                                                id = R.id.refresh;
                                                                ImageButton refresh = ViewBindings.findChildViewById(rootView, id);
                                                                if (refresh != null) {
                                                                    id = R.id.save;
                                                                    TextView save = ViewBindings.findChildViewById(rootView, id);
                                                                    if (save != null) {
                                                                        id = R.id.send_btn;
                                                                        MaterialButton sendBtn = ViewBindings.findChildViewById(rootView, id);
                                                                        if (sendBtn != null) {
                                                                            id = R.id.subject;
                                                                            TextView subject = ViewBindings.findChildViewById(rootView, id);
                                                                            if (subject != null) {
                                                                                id = R.id.title;
                                                                                TextView title = ViewBindings.findChildViewById(rootView, id);
                                                                                if (title != null) {
                                                                                    // Reached only when all eighteen lookups returned
                                                                                    // views; the cast requires the bound root to be a
                                                                                    // LinearLayout.
                                                                                    return new NoteEditBinding((LinearLayout) rootView, bodyText,
                                                                                            btnLayout, close, copyBody, copySub, currentTemp,
                                                                                            currentTempEdit, editBtn, etBodyText, etName,
                                                                                            etSubject, layout, more, refresh, save, sendBtn,
                                                                                            subject, title);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the id left by the failed check into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
