/*
 * Binds the device_info layout, a LinearLayout holding five required TextViews, to typed fields.
 * inflate creates the view tree and passes its root to bind, which looks up expired, name,
 * sos_name, sta_name and stb_name in that order and stops at the first one missing. Only a
 * complete set reaches the private constructor, so a returned instance has every field filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DeviceInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView expired;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView sosName;

    @NonNull
    public final TextView staName;

    @NonNull
    public final TextView stbName;

    private DeviceInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView expired,
            @NonNull TextView name, @NonNull TextView sosName, @NonNull TextView staName,
            @NonNull TextView stbName) {
        this.root = rootView;
        this.expired = expired;
        this.name = name;
        this.sosName = sosName;
        this.staName = staName;
        this.stbName = stbName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when a parent is given, then adds the view itself,
        // so the value passed to bind is the layout's own root and not the parent.
        View root = inflater.inflate(R.layout.device_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceInfoBinding bind(@NonNull View rootView) {
        // Holds the id under lookup; for example, if sos_name is absent, expired and name are
        // found first, id is left as R.id.sos_name when its null check fails, and the exception
        // names sos_name.
        int id;
        missingId: {
            id = R.id.expired;
            TextView expired = ViewBindings.findChildViewById(rootView, id);
            if (expired != null) {
                id = R.id.name;
                TextView name = ViewBindings.findChildViewById(rootView, id);
                if (name != null) {
                    id = R.id.sos_name;
                    TextView sosName = ViewBindings.findChildViewById(rootView, id);
                    if (sosName != null) {
                        id = R.id.sta_name;
                        TextView staName = ViewBindings.findChildViewById(rootView, id);
                        if (staName != null) {
                            id = R.id.stb_name;
                            TextView stbName = ViewBindings.findChildViewById(rootView, id);
                            if (stbName != null) {
                                // The cast requires the root passed to bind to be a LinearLayout;
                                // any other view type throws ClassCastException here, after all
                                // five lookups have succeeded.
                                return new DeviceInfoBinding((LinearLayout) rootView, expired, name,
                                        sosName, staName, stbName);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
