/*
 * Wraps the banner layout, whose ConstraintLayout root holds an image button and a text message,
 * in an object with typed references to those views. Callers get one from inflate, which inflates
 * the layout and hands the tree to bind, or from bind on a view they already have. bind fails fast
 * if either child is absent, so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BannerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Always the same instance as banner and the private root: the constructor aliases it to
     * banner instead of taking it as a parameter, and bind passes the root in as banner.
     */
    @NonNull
    public final ConstraintLayout bannerRoot;

    @NonNull
    public final ConstraintLayout banner;

    @NonNull
    public final ImageButton buttonIcon;

    @NonNull
    public final TextView message;

    private BannerBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout banner,
                          @NonNull ImageButton buttonIcon, @NonNull TextView message) {
        this.rootView = rootView;
        this.banner = banner;
        this.buttonIcon = buttonIcon;
        this.message = message;
        this.bannerRoot = this.banner;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets a given parent supply layout params without attaching. Attaching
        // happens below only when asked, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root of another type throws ClassCastException
        // instead of the missing-view error.
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
        int id = R.id.button_icon;
        ImageButton buttonIcon = ViewBindings.findChildViewById(rootView, id);
        if (buttonIcon != null) {
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message != null) {
                return new BannerBinding(constraintLayout, constraintLayout, buttonIcon, message);
            }
        }
        // id still holds the last id tried, so the message names the first view not found. For
        // example, it names R.id.message when only the button exists.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
