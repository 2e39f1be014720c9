/*
 * Gives typed access to the extra_keys layout, whose root is itself the ExtraKeysView. There are
 * no children to look up, so bind only checks the view for null and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

public final class ExtraKeysBinding implements ViewBinding {

    @NonNull
    private final ExtraKeysView root;

    /**
     * Holds the same object as root; getRoot and this field return one view.
     */
    @NonNull
    public final ExtraKeysView terminalToolbarExtraKeys;

    private ExtraKeysBinding(@NonNull ExtraKeysView rootView,
            @NonNull ExtraKeysView terminalToolbarExtraKeys) {
        this.root = rootView;
        this.terminalToolbarExtraKeys = terminalToolbarExtraKeys;
    }

    @Override
    @NonNull
    public ExtraKeysView getRoot() {
        return this.root;
    }

    /**
     * A non-null view that is not an ExtraKeysView fails the cast with ClassCastException, while a
     * null one throws NullPointerException with the message rootView.
     */
    @NonNull
    public static ExtraKeysBinding bind(@NonNull View rootView) {
        if (rootView != null) {
            ExtraKeysView extraKeysView = (ExtraKeysView) rootView;
            return new ExtraKeysBinding(extraKeysView, extraKeysView);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static ExtraKeysBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root gets no parent layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtraKeysBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.extra_keys, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
