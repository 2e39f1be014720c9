/*
 * Binds the schedule_filter layout and checks only three views: a GroupFilterRecyclerView, a
 * LinearLayout and a RadioButton. The constructor exposes each one under a second field.
 * groupList, scheduleItem and scheduleSwitch are the same objects as recyclerView,
 * scheduleFilterLayout and scheduleFilterRb.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;
import com.galsario.remote.widget.GroupFilterRecyclerView;

public final class ScheduleFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GroupFilterRecyclerView groupList;

    @NonNull
    public final LinearLayout scheduleItem;

    @NonNull
    public final RadioButton scheduleSwitch;

    @NonNull
    public final GroupFilterRecyclerView recyclerView;

    @NonNull
    public final LinearLayout scheduleFilterLayout;

    @NonNull
    public final RadioButton scheduleFilterRb;

    /**
     * The aliases at the end copy fields set just above them and must stay after those
     * assignments, or they would read null.
     */
    private ScheduleFilterBinding(@NonNull LinearLayout rootView, @NonNull GroupFilterRecyclerView recyclerView, @NonNull LinearLayout scheduleFilterLayout, @NonNull RadioButton scheduleFilterRb) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.scheduleFilterLayout = scheduleFilterLayout;
        this.scheduleFilterRb = scheduleFilterRb;
        this.groupList = this.recyclerView;
        this.scheduleItem = this.scheduleFilterLayout;
        this.scheduleSwitch = this.scheduleFilterRb;
    }

    @NonNull
    public static ScheduleFilterBinding bind(@NonNull View rootView) {
        // If recycler_view is absent, the search stops at once and the exception names
        // recycler_view, even when the other two views are also missing.
        int id = R.id.recycler_view;
        // The lookup is cast to GroupFilterRecyclerView at the assignment, so a view with this ID
        // that is not that class throws ClassCastException.
        GroupFilterRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = R.id.schedule_filter_layout;
            LinearLayout scheduleFilterLayout = ViewBindings.findChildViewById(rootView, id);
            if (scheduleFilterLayout != null) {
                id = R.id.schedule_filter_rb;
                RadioButton scheduleFilterRb = ViewBindings.findChildViewById(rootView, id);
                if (scheduleFilterRb != null) {
                    // The cast throws ClassCastException unless the inflated root is a
                    // LinearLayout.
                    return new ScheduleFilterBinding((LinearLayout)rootView, recyclerView, scheduleFilterLayout, scheduleFilterRb);
                }
            }
        }
        // id holds whichever of the three IDs failed last.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScheduleFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScheduleFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached with parent-derived layout params, then added if asked. A
        // non-null parent is needed when attachToParent is true.
        View root = inflater.inflate(R.layout.schedule_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
