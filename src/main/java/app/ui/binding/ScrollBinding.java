/*
 * Binds the scroll layout, whose root NestedScrollView is the only view exposed, both through
 * getRoot and through the layout field. No children are looked up; bind only null-checks and casts
 * the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class ScrollBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Same object as rootView; bind casts the one root and passes it for both.
     */
    @NonNull
    public final NestedScrollView layout;

    private ScrollBinding(@NonNull NestedScrollView rootView, @NonNull NestedScrollView layout) {
        this.rootView = rootView;
        this.layout = layout;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so that bind receives the NestedScrollView itself; a true
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollBinding bind(@NonNull 
    View rootView) {
        // @NonNull is not enforced at run time, so a null root is rejected here with the message
        // rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a NestedScrollView.
        return new ScrollBinding((NestedScrollView) rootView, (NestedScrollView) rootView);
    }
}
