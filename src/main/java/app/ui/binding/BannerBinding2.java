/*
 * Inflates the banner_2 layout and holds typed references to its root, a ViewPager2Indicator and a
 * ViewPager2, so callers reach them without repeated lookups. Both inflate overloads end in bind,
 * which looks each child up by ID once and throws if one is absent. bind can also be used on its
 * own with a view that is already inflated.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.remote.R;
import com.galsario.remote.widget.ViewPager2Indicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The type Banner binding.
 */

public final class BannerBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout banner;
    @NonNull
    public final ViewPager2Indicator indicator;
    @NonNull
    public final ViewPager2 pager;

    /**
     * bind passes the root twice, so rootView and banner are the same ConstraintLayout instance;
     * pager holds the view found under ID vp.
     */
    private BannerBinding2(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout banner, @NonNull ViewPager2Indicator indicator, @NonNull ViewPager2 vp) {
        this.rootView = rootView;
        this.banner = banner;
        this.indicator = indicator;
        this.pager = vp;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerBinding2 inflate(@NonNull  LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater apply the parent's layout
        // params without adding the view, so addView below runs at most once.
        final View root = inflater.inflate(R.layout.banner_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerBinding2 bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the given root is not a ConstraintLayout, before
        // any child lookup happens.
        final ConstraintLayout root = (ConstraintLayout) rootView;

        int id;
        // Each lookup stores its ID in id before the null test, so breaking out of this block
        // leaves id set to the first view not found, and the message below names it.
        missingId: {
            id = R.id.indicator;
            final ViewPager2Indicator indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.vp;
            final ViewPager2 vp = ViewBindings.findChildViewById(rootView, id);
            if (vp == null) {
                break missingId;
            }

            return new BannerBinding2(root, root, indicator, vp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
