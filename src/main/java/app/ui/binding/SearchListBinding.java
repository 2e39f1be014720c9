/*
 * Binds the six required views of the search_list layout to typed fields for callers. inflate
 * builds the layout, and bind resolves the views by id, throwing on the first one that is absent.
 * Only then does the private constructor store them. Two fields have names that differ from their
 * ids: closeBtn holds the view with id close, and list holds the RecyclerView with id group.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SearchListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Bound to R.id.close. Here it is an ImageButton, while the close view in the add_computer
     * layout is an ImageView.
     */
    @NonNull
    public final ImageButton closeBtn;

    @NonNull
    public final TextView desc;

    /**
     * Bound to R.id.group. No adapter or layout manager is set in this class, so callers must
     * supply them.
     */
    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView ok;

    @NonNull
    public final SearchView search;

    @NonNull
    public final TextView title;

    /**
     * The close and group parameters keep the id names and are stored into closeBtn and list.
     * Argument order, not parameter names, decides which view lands in which field.
     */
    private SearchListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton close,
            @NonNull TextView desc, @NonNull RecyclerView group, @NonNull TextView ok,
            @NonNull SearchView search, @NonNull TextView title) {
        this.root = rootView;
        this.closeBtn = close;
        this.desc = desc;
        this.list = group;
        this.ok = ok;
        this.search = search;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached below, and only when that
        // is requested.
        View root = inflater.inflate(R.layout.search_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchListBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        // Six lookups run in alphabetical id order: close, desc, group, ok, search, title. If
        // group is absent, id holds R.id.group at the break, so the message names group, not list.
        missingId: {
            id = R.id.close;
            ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.desc;
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.group;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.ok;
            TextView ok = ViewBindings.findChildViewById(rootView, id);
            if (ok == null) {
                break missingId;
            }

            id = R.id.search;
            SearchView search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only after all six views were found. The cast requires the layout's top view
            // to be a ConstraintLayout.
            return new SearchListBinding((ConstraintLayout) rootView, closeBtn, desc, list, ok,
                    search, title);
        }
        // The resource name, ending in id/ followed by the entry, is what the message reports, not
        // the field name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
