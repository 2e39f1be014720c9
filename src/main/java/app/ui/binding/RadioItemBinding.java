/*
 * Holds typed references to the radio item layout: a RelativeLayout root containing a radio button
 * and two text views. inflate builds the layout and passes it to bind. bind resolves the check,
 * name and you children in that order and throws naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RadioButton check;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView you;

    private RadioItemBinding(@NonNull RelativeLayout rootView, @NonNull RadioButton check,
                             @NonNull TextView name, @NonNull TextView you) {
        this.rootView = rootView;
        this.check = check;
        this.name = name;
        this.you = you;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RadioItemBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent. Otherwise the view is returned detached,
        // with layout params taken from parent if one is given.
        View root = inflater.inflate(R.layout.radio_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioItemBinding bind(@NonNull View rootView) {
        // The root is cast only at construction, after all three children are found, so a missing
        // child is reported before a wrong root type.
        int id = R.id.check;
        RadioButton check = ViewBindings.findChildViewById(rootView, id);
        if (check != null) {
            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name != null) {
                id = R.id.you;
                TextView you = ViewBindings.findChildViewById(rootView, id);
                if (you != null) {
                    return new RadioItemBinding((RelativeLayout) rootView, check, name, you);
                }
            }
        }
        // id holds the lookup that returned null. For example, it is R.id.you when check and name
        // were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
