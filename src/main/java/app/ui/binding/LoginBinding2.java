/*
 * Binds the login2 layout, whose root is a NestedScrollView, to three TextViews and two linear
 * layouts found by ID. Both inflate overloads end in bind. bind checks the five IDs in order,
 * throws a NullPointerException naming the first one missing, and casts the root only after all of
 * them are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LoginBinding2 implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView fingerprint;

    @NonNull
    public final TextView forgot;

    @NonNull
    public final LinearLayout llBottom;

    /**
     * Typed as LinearLayoutCompat while llBottom is a framework LinearLayout. These are unrelated
     * classes, so a view of the other class under ll_top fails with ClassCastException during the
     * lookup.
     */
    @NonNull
    public final LinearLayoutCompat llTop;

    @NonNull
    public final TextView signup;

    private LoginBinding2(
            @NonNull NestedScrollView rootView,
            @NonNull TextView fingerprint,
            @NonNull TextView forgot,
            @NonNull LinearLayout llBottom,
            @NonNull LinearLayoutCompat llTop,
            @NonNull TextView signup
    ) {
        // Stores views that bind has already checked; bind is the only caller of this private
        // constructor.
        this.rootView = rootView;
        this.fingerprint = fingerprint;
        this.forgot = forgot;
        this.llBottom = llBottom;
        this.llTop = llTop;
        this.signup = signup;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding2 inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so that bind gets the inflated NestedScrollView and not the
        // parent; a true attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.login2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding2 bind(@NonNull 
    View rootView) {
        // The order of the checks decides which ID the exception names: if forgot and signup are
        // both missing, the message names forgot.
        int viewId = R.id.fingerprint;
        TextView fingerprint = ViewBindings.findChildViewById(rootView, viewId);
        if (fingerprint == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.forgot;
        TextView forgot = ViewBindings.findChildViewById(rootView, viewId);
        if (forgot == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.ll_bottom;
        LinearLayout llBottom = ViewBindings.findChildViewById(rootView, viewId);
        if (llBottom == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.ll_top;
        LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, viewId);
        if (llTop == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.signup;
        TextView signup = ViewBindings.findChildViewById(rootView, viewId);
        if (signup == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast comes after all five lookups, so a wrong root type is reported as a
        // ClassCastException only when every child exists.
        return new LoginBinding2((NestedScrollView) rootView, fingerprint, forgot, llBottom, llTop,
                signup);
    }
}
