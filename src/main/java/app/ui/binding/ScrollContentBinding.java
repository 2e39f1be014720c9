/*
 * Binds the scroll_content layout, whose root is a NestedScrollView, exposing that root under two
 * more names along with an icon text view and a retry view. bind requires only icon among the
 * children, treats the root itself as the content layout, and passes both to the private
 * constructor. The constructor then fills retry and timeoutLayout itself. If icon is missing, bind
 * throws a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ScrollContentBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * bind does not look this up; the constructor sets it with a findViewById from the root.
     */
    @NonNull
    public final View retry;

    /**
     * Set to the same object as contentLayout, which is the root, so three fields name one view.
     */
    @NonNull
    public final NestedScrollView timeoutLayout;

    @NonNull
    public final NestedScrollView contentLayout;

    @NonNull
    public final TextView icon;

    private ScrollContentBinding(@NonNull NestedScrollView rootView,
            @NonNull NestedScrollView contentLayout, @NonNull TextView icon) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.icon = icon;
        // retry is looked up from the root at construction, outside bind's chain of missing-view
        // checks.
        this.retry = this.rootView.findViewById(R.id.retry);
        // Must come after contentLayout is assigned, or it would copy an unset field.
        this.timeoutLayout = this.contentLayout;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is not told to attach, so the NestedScrollView root, not the parent, is
        // what bind receives.
        View root = inflater.inflate(R.layout.scroll_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollContentBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.icon;
            TextView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // contentLayout is the root cast, not a child found by id, so this cast and the one
            // below refer to the same view.
            NestedScrollView contentLayout = (NestedScrollView) rootView;

            return new ScrollContentBinding((NestedScrollView) rootView, contentLayout, icon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
