/*
 * Wraps the bottom_container layout: a FrameLayout root and one required FragmentContainerView
 * beneath it. Both inflate overloads build the tree from the layout resource and pass it to bind,
 * and a caller holding an existing tree calls bind directly. bind throws if the child is absent,
 * so a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#bottom_container}.
 */
public final class BottomContainerBinding implements ViewBinding {
    private final FrameLayout root;

    @NonNull
    public final FragmentContainerView container;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    public final FragmentContainerView bottomContainer;

    private BottomContainerBinding(
            FrameLayout rootView,
            FragmentContainerView bottomContainer
    ) {
        this.root = rootView;
        this.bottomContainer = bottomContainer;
        // container, fragmentContainer and bottomContainer all point at one FragmentContainerView,
        // so any of the three names may be used.
        this.container = this.bottomContainer;
        this.fragmentContainer = this.bottomContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static BottomContainerBinding bind(View root) {
        final int idBottomContainer = R.id.bottom_container;
        final FragmentContainerView bottomContainer;
        bottomContainer = ViewBindings.findChildViewById(root, idBottomContainer);
        // A null lookup means the tree lacks bottom_container; the message carries the full
        // resource name to show which ID is missing.
        if (bottomContainer == null) {
            final String resName = root.getResources().getResourceName(idBottomContainer);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // The root of the tree must be a FrameLayout, or this cast throws ClassCastException.
        return new BottomContainerBinding(
                (FrameLayout) root,
                bottomContainer
        );
    }

    @NonNull
    public static BottomContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static BottomContainerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        // attachToRoot is always false here so that attaching happens only through the addView
        // below; parent still lets the inflater build layout params for the root.
        inflatedView = inflater.inflate(R.layout.bottom_container, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}
