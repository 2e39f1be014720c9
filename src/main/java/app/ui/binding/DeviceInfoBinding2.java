/*
 * Binds the device_info2 layout: a LinearLayout root plus an ImageView, a ConstraintLayout and
 * nine TextViews, each found by ID. The inflate overloads produce the tree and call bind. bind
 * resolves the children in a fixed order and throws a NullPointerException naming the first
 * missing ID. The root LinearLayout is stored twice, as the value getRoot returns and as
 * itemContentContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DeviceInfoBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ip;

    @NonNull
    public final ConstraintLayout ipLayout;

    /**
     * Refers to the same LinearLayout as rootView; no separate container view is bound.
     */
    @NonNull
    public final LinearLayout itemContentContainer;

    @NonNull
    public final TextView itemDeviceName;

    @NonNull
    public final TextView itemLoggedInUser;

    @NonNull
    public final TextView itemNotes;

    @NonNull
    public final TextView itemTitle;

    @NonNull
    public final TextView lan;

    @NonNull
    public final TextView lanValue;

    @NonNull
    public final TextView rdsAvailable;

    @NonNull
    public final TextView wan;

    @NonNull
    public final TextView wanValue;

    private DeviceInfoBinding2(
            @NonNull LinearLayout rootView,
            @NonNull ImageView ip,
            @NonNull ConstraintLayout ipLayout,
            @NonNull LinearLayout itemContentContainer,
            @NonNull TextView itemDeviceName,
            @NonNull TextView itemLoggedInUser,
            @NonNull TextView itemNotes,
            @NonNull TextView itemTitle,
            @NonNull TextView lan,
            @NonNull TextView lanValue,
            @NonNull TextView rdsAvailable,
            @NonNull TextView wan,
            @NonNull TextView wanValue
    ) {
        // Stores views that bind has already checked; the private constructor is reached only
        // through bind.
        this.rootView = rootView;
        this.ip = ip;
        this.ipLayout = ipLayout;
        this.itemContentContainer = itemContentContainer;
        this.itemDeviceName = itemDeviceName;
        this.itemLoggedInUser = itemLoggedInUser;
        this.itemNotes = itemNotes;
        this.itemTitle = itemTitle;
        this.lan = lan;
        this.lanValue = lanValue;
        this.rdsAvailable = rdsAvailable;
        this.wan = wan;
        this.wanValue = wanValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceInfoBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceInfoBinding2 inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only so the root gets layout params that suit it. attachToRoot
        // stays false, so bind receives this layout's root rather than the parent.
        View root = inflater.inflate(R.layout.device_info2, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceInfoBinding2 bind(@NonNull 
    View rootView) {
        // Lookups run in this order, and the first absent ID names the exception: a layout missing
        // both ip and wan reports ip.
        int viewId = R.id.ip;
        ImageView ip = ViewBindings.findChildViewById(rootView, viewId);
        if (ip == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // findChildViewById is generic, so a view of another class under this ID fails with
        // ClassCastException at this assignment rather than with the missing-view message.
        viewId = R.id.ip_layout;
        ConstraintLayout ipLayout = ViewBindings.findChildViewById(rootView, viewId);
        if (ipLayout == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root layout also serves as the content container.
        LinearLayout itemContentContainer = (LinearLayout) rootView;

        // The root cast just above runs only after ip and ipLayout are found and before any text
        // view is checked. A root that is not a LinearLayout is therefore reported only once those
        // two are present.
        viewId = R.id.item_device_name;
        TextView itemDeviceName = ViewBindings.findChildViewById(rootView, viewId);
        if (itemDeviceName == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.item_logged_in_user;
        TextView itemLoggedInUser = ViewBindings.findChildViewById(rootView, viewId);
        if (itemLoggedInUser == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.item_notes;
        TextView itemNotes = ViewBindings.findChildViewById(rootView, viewId);
        if (itemNotes == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.item_title;
        TextView itemTitle = ViewBindings.findChildViewById(rootView, viewId);
        if (itemTitle == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.lan;
        TextView lan = ViewBindings.findChildViewById(rootView, viewId);
        if (lan == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.lan_value;
        TextView lanValue = ViewBindings.findChildViewById(rootView, viewId);
        if (lanValue == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.rds_available;
        TextView rdsAvailable = ViewBindings.findChildViewById(rootView, viewId);
        if (rdsAvailable == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.wan;
        TextView wan = ViewBindings.findChildViewById(rootView, viewId);
        if (wan == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.wan_value;
        TextView wanValue = ViewBindings.findChildViewById(rootView, viewId);
        if (wanValue == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // itemContentContainer fills both the rootView and the itemContentContainer parameters,
        // which is why getRoot and that field return the same object.
        return new DeviceInfoBinding2(itemContentContainer, ip, ipLayout, itemContentContainer, itemDeviceName,
                itemLoggedInUser, itemNotes, itemTitle, lan, lanValue, rdsAvailable, wan, wanValue);
    }
}
