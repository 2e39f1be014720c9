/*
 * Wraps the view tree of the disconnect_item layout so callers reach its disconnect icon and name
 * text through typed fields instead of repeated lookups. The inflate overloads build the tree and
 * hand the root to bind. bind finds each required child by id and builds the holder only when both
 * are present; otherwise it throws, naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DisconnectItemBinding implements ViewBinding {

    @NonNull
    public final ImageView btDisconnect;

    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView tvName;

    private DisconnectItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView btDisconnect, @NonNull TextView tvName) {
        this.root = rootView;
        this.btDisconnect = btDisconnect;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Checks bt_disconnect before tv_name, so when both are absent the exception names
     * bt_disconnect. The root is cast to ConstraintLayout only after both lookups succeed.
     */
    @NonNull
    public static DisconnectItemBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.bt_disconnect;
        ImageView btDisconnect = ViewBindings.findChildViewById(rootView, id);
        if (btDisconnect != null) {
            final int id2 = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id2);
            if (tvName != null) {
                return new DisconnectItemBinding((ConstraintLayout) rootView, btDisconnect,
                        tvName);
            }
            resourceName = rootView.getResources().getResourceName(id2);
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        // resourceName holds the full resource name of the id that failed, in Android's
        // package:type/entry form, so a missing tv_name gives a message ending in id/tv_name.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DisconnectItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against the parent with attachToRoot false so the parent supplies the root's layout
     * params, then adds the root by hand. attachToParent true therefore needs a non-null parent.
     */
    @NonNull
    public static DisconnectItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.disconnect_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
