/*
 * Exposes the icon_text layout as a ConstraintLayout root with an ImageView and a TextView under
 * it. bind looks up the two children in order, icon then text, and throws on the first one
 * missing, naming its resource. The inflate overloads inflate the layout and then delegate to
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#icon_text}.
 */
public final class IconTextBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final ImageView icon;

    public final TextView text;

    private IconTextBinding(
            ConstraintLayout rootView,
            ImageView icon,
            TextView text
    ) {
        this.root = rootView;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static IconTextBinding bind(View root) {
        final int idIcon = R.id.icon;
        final ImageView icon;
        // Lookup order decides which error is reported: if both icon and text are absent, only
        // icon is named.
        icon = ViewBindings.findChildViewById(root, idIcon);
        if (icon == null) {
            final String resName = root.getResources().getResourceName(idIcon);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idText = R.id.text;
        final TextView text;
        text = ViewBindings.findChildViewById(root, idText);
        if (text == null) {
            final String resName = root.getResources().getResourceName(idText);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // The root is cast only after both lookups succeed, so a missing child is reported before
        // a root of the wrong type could raise ClassCastException.
        return new IconTextBinding(
                (ConstraintLayout) root,
                icon,
                text
        );
    }

    @NonNull
    public static IconTextBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater cannot create layout params from the root's layout
        // attributes, so the returned view carries none until it is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static IconTextBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.icon_text, parent, false);
        if (attachToParent) {
            // Attaching requires a non-null parent; the view is added after inflation and before
            // bind runs.
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}
