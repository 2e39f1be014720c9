/*
 * Inflates sort_by_2 and binds its ScrollView root to a divider View and six CheckedTextViews
 * named for ascending, descending, name, os, status and time. inflate leads to bind, which
 * resolves the seven children by ID in a fixed order. bind either returns a complete binding or
 * throws NullPointerException naming the first ID not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * The type Sort by binding.
 */

public final class SortByBinding2 implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    /**
     * The field is typed as plain View, so the divider element in the layout can be any View
     * subclass without changing this binding.
     */
    @NonNull
    public final View sortByDivider;
    @NonNull
    public final CheckedTextView sortbyAscending;
    @NonNull
    public final CheckedTextView sortbyDescending;
    @NonNull
    public final CheckedTextView sortbyName;
    @NonNull
    public final CheckedTextView sortbyOs;
    @NonNull
    public final CheckedTextView sortbyStatus;
    @NonNull
    public final CheckedTextView sortbyTime;

    /**
     * The constructor is private and called only from bind after every lookup has succeeded, so no
     * field is ever null.
     */
    private SortByBinding2(@NonNull ScrollView rootView, @NonNull View sortByDivider, @NonNull CheckedTextView sortbyAscending, @NonNull CheckedTextView sortbyDescending, @NonNull CheckedTextView sortbyName, @NonNull CheckedTextView sortbyOs, @NonNull CheckedTextView sortbyStatus, @NonNull CheckedTextView sortbyTime) {
        this.rootView = rootView;
        this.sortByDivider = sortByDivider;
        this.sortbyAscending = sortbyAscending;
        this.sortbyDescending = sortbyDescending;
        this.sortbyName = sortbyName;
        this.sortbyOs = sortbyOs;
        this.sortbyStatus = sortbyStatus;
        this.sortbyTime = sortbyTime;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SortByBinding2 inflate(@NonNull  LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Here the parent only supplies layout params; when attachToParent is true, addView adds
        // the root once below.
        final View root = inflater.inflate(R.layout.sort_by_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortByBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container layout params to apply to the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SortByBinding2 bind(@NonNull View rootView) {
        int id;
        // The order is sort_by_divider, then the six sortby_ IDs. If all seven are present, bind
        // returns; if, for example, sortby_os is absent, id still holds sortby_os at the break and
        // the two later lookups never run.
        missingId: {
            id = R.id.sort_by_divider;
            final View sortByDivider = ViewBindings.findChildViewById(rootView, id);
            if (sortByDivider == null) {
                break missingId;
            }

            id = R.id.sortby_ascending;
            final CheckedTextView sortbyAscending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyAscending == null) {
                break missingId;
            }

            id = R.id.sortby_descending;
            final CheckedTextView sortbyDescending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyDescending == null) {
                break missingId;
            }

            id = R.id.sortby_name;
            final CheckedTextView sortbyName = ViewBindings.findChildViewById(rootView, id);
            if (sortbyName == null) {
                break missingId;
            }

            id = R.id.sortby_os;
            final CheckedTextView sortbyOs = ViewBindings.findChildViewById(rootView, id);
            if (sortbyOs == null) {
                break missingId;
            }

            id = R.id.sortby_status;
            final CheckedTextView sortbyStatus = ViewBindings.findChildViewById(rootView, id);
            if (sortbyStatus == null) {
                break missingId;
            }

            id = R.id.sortby_time;
            final CheckedTextView sortbyTime = ViewBindings.findChildViewById(rootView, id);
            if (sortbyTime == null) {
                break missingId;
            }

            // The ScrollView cast runs only after all seven lookups, so a root of another type
            // throws ClassCastException instead of returning a binding.
            return new SortByBinding2((ScrollView) rootView, sortByDivider, sortbyAscending,
                    sortbyDescending, sortbyName, sortbyOs, sortbyStatus, sortbyTime);
        }
        // Converting id to its resource name makes the exception message show a readable ID
        // instead of the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
