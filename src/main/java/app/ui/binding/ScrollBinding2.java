/*
 * Wraps the scroll_2 layout, whose root is a NestedScrollView and which exposes no child fields;
 * bind only rejects null and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;

public final class ScrollBinding2 implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    private ScrollBinding2(@NonNull NestedScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.scroll_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollBinding2 bind(@NonNull View rootView) {
        // Casting null succeeds in Java, so this explicit check is what keeps a null root from
        // reaching the constructor.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other class throws ClassCastException here.
        return new ScrollBinding2((NestedScrollView) rootView);
    }
}
