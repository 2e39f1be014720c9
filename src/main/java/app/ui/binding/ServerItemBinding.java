/*
 * Inflates server_item and binds its ConstraintLayout root to nine children: five TextViews, two
 * ImageButtons, a CheckBox and an ImageView. headerLayout is also exposed, but it is the root
 * itself. Both inflate overloads route through bind, which looks up each child by ID and stops at
 * the first one that is absent. It then throws NullPointerException carrying that ID's resource
 * name. The returned binding holds final references, so its views stay the ones present when bind
 * ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * The type Server item binding.
 */

public final class ServerItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView availableNum;
    @NonNull
    public final TextView coonPool;
    @NonNull
    public final ImageButton editGroup;
    @NonNull
    public final CheckBox groupSelectAll;
    @NonNull
    public final ImageView headerActionMore;
    /**
     * bind does no lookup for this field; it passes the root here, so headerLayout and getRoot
     * return the same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final ImageButton refresh;
    @NonNull
    public final TextView serverItemsAmount;
    @NonNull
    public final TextView subTitle;

    /**
     * The arguments follow the field order, and bind supplies the root for both rootView and
     * headerLayout.
     */
    private ServerItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView availableNum, @NonNull TextView coonPool, @NonNull ImageButton editGroup, @NonNull CheckBox groupSelectAll, @NonNull ImageView headerActionMore, @NonNull ConstraintLayout headerLayout, @NonNull TextView headerTitle, @NonNull ImageButton refresh, @NonNull TextView serverItemsAmount, @NonNull TextView subTitle) {
        this.rootView = rootView;
        this.availableNum = availableNum;
        this.coonPool = coonPool;
        this.editGroup = editGroup;
        this.groupSelectAll = groupSelectAll;
        this.headerActionMore = headerActionMore;
        this.headerLayout = headerLayout;
        this.headerTitle = headerTitle;
        this.refresh = refresh;
        this.serverItemsAmount = serverItemsAmount;
        this.subTitle = subTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ServerItemBinding inflate(@NonNull  LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is forced to false here, so the parent only supplies layout params;
        // addView below does the attaching when requested.
        final View root = inflater.inflate(R.layout.server_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ServerItemBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up; after a break it still names the first child not found.
        // For example, if edit_group is absent, group_select_all and the later IDs are never
        // tried, and the message names edit_group.
        int id;
        missingId: {
            id = R.id.available_num;
            final TextView availableNum = ViewBindings.findChildViewById(rootView, id);
            if (availableNum == null) {
                break missingId;
            }

            id = R.id.coon_pool;
            final TextView coonPool = ViewBindings.findChildViewById(rootView, id);
            if (coonPool == null) {
                break missingId;
            }

            id = R.id.edit_group;
            final ImageButton editGroup = ViewBindings.findChildViewById(rootView, id);
            if (editGroup == null) {
                break missingId;
            }

            id = R.id.group_select_all;
            final CheckBox groupSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (groupSelectAll == null) {
                break missingId;
            }

            id = R.id.header_action_more;
            final ImageView headerActionMore = ViewBindings.findChildViewById(rootView, id);
            if (headerActionMore == null) {
                break missingId;
            }

            // The cast sits between the lookups, so a root that is not a ConstraintLayout throws
            // ClassCastException only if the first five children were all found. Otherwise the
            // missing-view exception comes first.
            final ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.header_title;
            final TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.refresh;
            final ImageButton refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = R.id.server_items_amount;
            final TextView serverItemsAmount = ViewBindings.findChildViewById(rootView, id);
            if (serverItemsAmount == null) {
                break missingId;
            }

            id = R.id.sub_title;
            final TextView subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            return new ServerItemBinding(root, availableNum, coonPool, editGroup, groupSelectAll,
                    headerActionMore, root, headerTitle, refresh, serverItemsAmount, subTitle);
        }
        // Reached only through a break, since a successful bind returns inside the labeled block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
