/*
 * Binds the logo_scroll_2 layout, a ScrollView root with a ConstraintLayout and a logo ImageView
 * inside it. The inflate overloads inflate the layout and hand the root to bind. bind looks up
 * both children by id and either builds the binding or throws, naming the first one it could not
 * find.
 */
package app.ui.binding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LogoScrollBinding2 implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.ScrollView root;

    @androidx.annotation.NonNull
    public final ConstraintLayout innerConstraint;

    @androidx.annotation.NonNull
    public final ImageView logoImage;

    private LogoScrollBinding2(
            @androidx.annotation.NonNull android.widget.ScrollView rootView,
            @androidx.annotation.NonNull ConstraintLayout innerConstraint,
            @androidx.annotation.NonNull ImageView logoImage
    ) {
        this.root = rootView;
        this.innerConstraint = innerConstraint;
        this.logoImage = logoImage;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public android.widget.ScrollView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static LogoScrollBinding2 bind(@androidx.annotation.NonNull android.view.View rootView) {
        // On the first missing view, break out with its id so it can be reported.
        int id;
        // id is set before each lookup, so after a break it still holds the failing id: if
        // inner_constraint is absent the report names it, and logo_image is never searched.
        missingId: {
            id = com.galsario.remote.R.id.inner_constraint;
            androidx.constraintlayout.widget.ConstraintLayout innerConstraint = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (innerConstraint == null) {
                break missingId;
            }

            id = com.galsario.remote.R.id.logo_image;
            android.widget.ImageView logoImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            // The root must be a ScrollView, and any other root type throws ClassCastException at
            // this cast.
            return new LogoScrollBinding2((android.widget.ScrollView) rootView, innerConstraint, logoImage);
        }
        java.lang.String missingId = rootView.getResources().getResourceName(id);
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static LogoScrollBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Passes no parent, so the root gets no parent-derived layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static LogoScrollBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes layout params during inflation, and attaching is a
        // separate addView, so attachToParent true with a null parent throws.
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.logo_scroll_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
