/*
 * Wraps the create_dialog layout so callers get its views as typed final fields instead of
 * repeated lookups. Either inflate overload inflates the layout and hands the root to bind. bind
 * looks up each required id in a fixed order, binds the included tech_layout through
 * KeyValueProgressBinding, and builds the instance through the private constructor. Fields are
 * assigned once and never reassigned, so one instance stays tied to the one view tree it was bound
 * from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.galsario.remote.R;

/**
 * Binding for create_dialog. It holds eight direct views plus a nested KeyValueProgressBinding for the
 * included tech_layout, all non-null after bind succeeds.
 */
public final class CreateDialogBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, cast to ConstraintLayout, so a layout
     * whose top element is another type fails with a ClassCastException when the instance is
     * built.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final Button btCreate;

    @NonNull
    public final View dividerLine;

    @NonNull
    public final TextInputEditText etDownloadName;

    @NonNull
    public final TextInputEditText etName;

    @NonNull
    public final ImageButton ibClose;

    @NonNull
    public final LinearLayoutCompat layoutCreateParam;

    /**
     * Not a view but a second binding built from the included tech_layout view, so the children of
     * that include are reached through it rather than through fields of this class.
     */
    @NonNull
    public final KeyValueProgressBinding techLayout;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private so that instances come only from bind, which has already confirmed every argument is
     * non-null.
     */
    private CreateDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCreate,
            @NonNull View dividerLine, @NonNull TextInputEditText etDownloadName,
            @NonNull TextInputEditText etName, @NonNull ImageButton ibClose,
            @NonNull LinearLayoutCompat layoutCreateParam, @NonNull KeyValueProgressBinding techLayout,
            @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
        this.root = rootView;
        this.btCreate = btCreate;
        this.dividerLine = dividerLine;
        this.etDownloadName = etDownloadName;
        this.etName = etName;
        this.ibClose = ibClose;
        this.layoutCreateParam = layoutCreateParam;
        this.techLayout = techLayout;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Same as inflate(inflater, null, false): no parent, so the root is created without layout
     * params from any container and is not attached anywhere.
     */
    @NonNull
    public static CreateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CreateDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and attaches separately, so parent only supplies
        // layout params here and the returned root is the layout's own top view rather than the
        // parent.
        View root = inflater.inflate(R.layout.create_dialog, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CreateDialogBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so when a lookup returns null and
        // control leaves the labeled block, id names the first missing view in lookup order.
        int id;
        missingId: {
            id = R.id.bt_create;
            Button btCreate = ViewBindings.findChildViewById(rootView, id);
            if (btCreate != null) {
                id = R.id.divider_line;
                View dividerLine = ViewBindings.findChildViewById(rootView, id);
                if (dividerLine != null) {
                    id = R.id.et_download_name;
                    TextInputEditText etDownloadName = ViewBindings.findChildViewById(rootView, id);
                    if (etDownloadName != null) {
                        id = R.id.et_name;
                        TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
                        if (etName != null) {
                            id = R.id.ib_close;
                            ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
                            if (ibClose != null) {
                                id = R.id.layout_create_param;
                                LinearLayoutCompat layoutCreateParam = ViewBindings.findChildViewById(rootView, id);
                                if (layoutCreateParam != null) {
                                    id = R.id.tech_layout;
                                    View techLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (techLayout != null) {
                                        // The nested binding is built before tv_sub_title and
                                        // tv_title are looked up, so a failure inside it surfaces
                                        // before those two ids are checked.
                                        KeyValueProgressBinding binding_techLayout = KeyValueProgressBinding.bind(techLayout);
                                        id = R.id.tv_sub_title;
                                        TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
                                        if (tvSubTitle != null) {
                                            id = R.id.tv_title;
                                            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                            if (tvTitle != null) {
                                                return new CreateDialogBinding((ConstraintLayout) rootView,
                                                        btCreate, dividerLine, etDownloadName, etName, ibClose,
                                                        layoutCreateParam, binding_techLayout, tvSubTitle, tvTitle);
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
        // Reached only when some lookup returned null; getResourceName turns the stored int into
        // the full resource name in package:type/entry form, so a missing ib_close is reported as
        // ib_close even though the four views checked before it were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
