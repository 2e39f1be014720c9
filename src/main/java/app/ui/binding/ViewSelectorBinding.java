/*
 * Gives typed access to the view_selector layout, whose root is itself a RecyclerView. bind has no
 * children to look up, so it just checks the view for null and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class ViewSelectorBinding implements ViewBinding {

    @NonNull
    private final RecyclerView root;

    /**
     * Same instance as root, since the constructor receives the cast view twice.
     */
    @NonNull
    public final RecyclerView viewSelector;

    private ViewSelectorBinding(@NonNull RecyclerView rootView,
            @NonNull RecyclerView viewSelectorRecyclerView) {
        this.root = rootView;
        this.viewSelector = viewSelectorRecyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return this.root;
    }

    /**
     * A null view throws NullPointerException with the message rootView, and a view of another
     * type fails the cast with ClassCastException.
     */
    @NonNull
    public static ViewSelectorBinding bind(@NonNull View rootView) {
        if (rootView != null) {
            RecyclerView recyclerView = (RecyclerView) rootView;
            return new ViewSelectorBinding(recyclerView, recyclerView);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static ViewSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because addView is called on it after
     * inflation.
     */
    @NonNull
    public static ViewSelectorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
