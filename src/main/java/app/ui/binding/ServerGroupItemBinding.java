/*
 * Binds the server_group_item layout, a ConstraintLayout header row, to typed fields for its
 * counters, title, edit, refresh and more-actions controls and its select-all checkbox. inflate
 * builds the row and passes the root to bind. bind looks up eight children by id in a fixed order,
 * each step nested inside the previous success. When every child is found it builds the holder;
 * otherwise the first missing id ends binding with a NullPointerException that names it.
 * headerLayout is not a looked-up child but the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ServerGroupItemBinding implements ViewBinding {

    /**
     * Bound from available_num, the first id looked up, so its absence is reported before any
     * other.
     */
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
     * Same object as root: bind casts rootView rather than searching for an id, so getRoot and
     * headerLayout return one view.
     */
    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final ImageButton refresh;

    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView serverItemsAmount;

    private ServerGroupItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView availableNum, @NonNull TextView coonPool,
            @NonNull ImageButton editGroup, @NonNull CheckBox groupSelectAll,
            @NonNull ImageView headerActionMore, @NonNull ConstraintLayout headerLayout,
            @NonNull TextView headerTitle, @NonNull ImageButton refresh,
            @NonNull TextView serverItemsAmount) {
        this.root = rootView;
        this.availableNum = availableNum;
        this.coonPool = coonPool;
        this.editGroup = editGroup;
        this.groupSelectAll = groupSelectAll;
        this.headerActionMore = headerActionMore;
        this.headerLayout = headerLayout;
        this.headerTitle = headerTitle;
        this.refresh = refresh;
        this.serverItemsAmount = serverItemsAmount;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * The lookup order is available_num, coon_pool, edit_group, group_select_all,
     * header_action_more, header_title, refresh, server_items_amount. If edit_group and refresh
     * are both missing, only edit_group is named, because the nesting stops at the third step.
     */
    @NonNull
    public static ServerGroupItemBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.available_num;
        TextView availableNum = ViewBindings.findChildViewById(rootView, id);
        if (availableNum != null) {
            final int id2 = R.id.coon_pool;
            TextView coonPool = ViewBindings.findChildViewById(rootView, id2);
            if (coonPool != null) {
                final int id3 = R.id.edit_group;
                ImageButton editGroup = ViewBindings.findChildViewById(rootView, id3);
                if (editGroup != null) {
                    final int id4 = R.id.group_select_all;
                    CheckBox groupSelectAll = ViewBindings.findChildViewById(rootView, id4);
                    if (groupSelectAll != null) {
                        final int id5 = R.id.header_action_more;
                        ImageView headerActionMore = ViewBindings.findChildViewById(rootView, id5);
                        if (headerActionMore != null) {
                            // This cast sits after the fifth lookup. A root that is not a
                            // ConstraintLayout therefore still reports any of the first five
                            // missing ids first, and only then fails with ClassCastException.
                            ConstraintLayout headerLayout = (ConstraintLayout) rootView;
                            final int id6 = R.id.header_title;
                            TextView headerTitle = ViewBindings.findChildViewById(rootView, id6);
                            if (headerTitle != null) {
                                final int id7 = R.id.refresh;
                                ImageButton refresh = ViewBindings.findChildViewById(rootView, id7);
                                if (refresh != null) {
                                    final int id8 = R.id.server_items_amount;
                                    TextView serverItemsAmount = ViewBindings.findChildViewById(rootView, id8);
                                    if (serverItemsAmount != null) {
                                        // rootView is cast again here for root, so root and
                                        // headerLayout end up as the same instance.
                                        return new ServerGroupItemBinding((ConstraintLayout) rootView,
                                                availableNum, coonPool, editGroup, groupSelectAll,
                                                headerActionMore, headerLayout, headerTitle,
                                                refresh, serverItemsAmount);
                                    }
                                    resourceName = rootView.getResources().getResourceName(id8);
                                } else {
                                    resourceName = rootView.getResources().getResourceName(id7);
                                }
                            } else {
                                resourceName = rootView.getResources().getResourceName(id6);
                            }
                        } else {
                            resourceName = rootView.getResources().getResourceName(id5);
                        }
                    } else {
                        resourceName = rootView.getResources().getResourceName(id4);
                    }
                } else {
                    resourceName = rootView.getResources().getResourceName(id3);
                }
            } else {
                resourceName = rootView.getResources().getResourceName(id2);
            }
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // Every else-branch sets resourceName to the id whose lookup failed, so the message names
        // exactly one id in package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ServerGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since the view is attached by an explicit
     * addView; the parent only supplies layout params to inflate. The root is bound in either
     * case.
     */
    @NonNull
    public static ServerGroupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.server_group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
