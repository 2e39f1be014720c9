/*
 * Wraps the card layout, whose root must be a MaterialCardView, in an object that exposes only
 * that root and holds no child references. Both inflate overloads end in bind, which only checks
 * for null and casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class CardBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    private CardBinding(@NonNull MaterialCardView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so that layout params resolve against it. Attaching happens
        // below, and attachToParent true with a null parent throws NullPointerException from
        // addView.
        View root = inflater.inflate(R.layout.card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a MaterialCardView fails here with ClassCastException.
        return new CardBinding((MaterialCardView) rootView);
    }
}
