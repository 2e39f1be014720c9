/*
 * Binds a small layout: a scroll view wrapping a constraint layout and a logo image. inflate
 * creates the tree and hands it to bind. bind finds the two required descendants in order and
 * throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LogoScrollBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ConstraintLayout innerConstraint;

    @NonNull
    public final ImageView logoImage;

    private LogoScrollBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout innerConstraint,
            @NonNull ImageView logoImage) {
        this.rootView = rootView;
        this.innerConstraint = innerConstraint;
        this.logoImage = logoImage;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LogoScrollBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LogoScrollBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only, and attaching happens by hand. That requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.logo_scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogoScrollBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be named in the exception.
        int id;
        missingId: {
            // This lookup runs first, so if both views are absent the message names
            // inner_constraint, not logo_image.
            id = R.id.inner_constraint;
            ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
            if (innerConstraint == null) {
                break missingId;
            }

            id = R.id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            // Only a ScrollView root is accepted. Another root type throws ClassCastException
            // here, after both lookups have succeeded.
            return new LogoScrollBinding((ScrollView) rootView, innerConstraint, logoImage);
        }
        // getResourceName maps the stored id back to its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
