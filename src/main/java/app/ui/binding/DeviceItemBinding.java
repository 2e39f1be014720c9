/*
 * Wraps an inflated device_item layout so callers reach its child views through typed final fields
 * instead of repeated lookups. Both inflate overloads inflate the layout and pass the root to
 * bind. bind finds each required child by id in a fixed order and throws on the first one that is
 * absent. It calls the private constructor only when all eleven lookups succeed. The root must be
 * a ConstraintLayout, and contentLinearContainer refers to that same root object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DeviceItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LinearLayout content;
    /**
     * Filled with the root view itself rather than a child lookup, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout contentLinearContainer;
    @NonNull
    public final ImageButton disconnectBtn;
    @NonNull
    public final TextView itemDeviceName;
    @NonNull
    public final ImageButton itemIcon;
    @NonNull
    public final TextView itemLoggedInUser;
    @NonNull
    public final CheckBox itemSelectCheckbox;
    @NonNull
    public final TextView itemSessionTime;
    @NonNull
    public final TextView itemTitle;
    @NonNull
    public final TextView latestMessage;
    @NonNull
    public final TextView sosCode;
    @NonNull
    public final TextView unreadMsgsCount;
    /**
     * Only stores references; every presence check happens in bind before this runs.
     */
    private DeviceItemBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout content,
            @NonNull ConstraintLayout contentLinearContainer,
            @NonNull ImageButton disconnectBtn, @NonNull TextView itemDeviceName,
            @NonNull ImageButton itemIcon, @NonNull TextView itemLoggedInUser,
            @NonNull CheckBox itemSelectCheckbox, @NonNull TextView itemSessionTime,
            @NonNull TextView itemTitle, @NonNull TextView latestMessage,
            @NonNull TextView sosCode, @NonNull TextView unreadMsgsCount) {
        this.rootView = rootView;
        this.content = content;
        this.contentLinearContainer = contentLinearContainer;
        this.disconnectBtn = disconnectBtn;
        this.itemDeviceName = itemDeviceName;
        this.itemIcon = itemIcon;
        this.itemLoggedInUser = itemLoggedInUser;
        this.itemSelectCheckbox = itemSelectCheckbox;
        this.itemSessionTime = itemSessionTime;
        this.itemTitle = itemTitle;
        this.latestMessage = latestMessage;
        this.sosCode = sosCode;
        this.unreadMsgsCount = unreadMsgsCount;
    }
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    /**
     * Without a parent, the layout_* attributes on the layout's root get no container to resolve
     * against, and nothing is attached.
     */
    @NonNull
    public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    @NonNull
    public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the parent supply layout params while
        // the call still returns the layout's own root, which bind needs; attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.device_item, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    /**
     * ViewBindings.findChildViewById searches beneath rootView and returns null when nothing
     * matches; a null result leaves the labeled block with id still naming that view.
     */
    @NonNull
    public static DeviceItemBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = R.id.disconnect_btn;
            ImageButton disconnectBtn = ViewBindings.findChildViewById(rootView, id);
            if (disconnectBtn == null) {
                break missingId;
            }
            id = R.id.item_device_name;
            TextView itemDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (itemDeviceName == null) {
                break missingId;
            }
            id = R.id.item_icon;
            ImageButton itemIcon = ViewBindings.findChildViewById(rootView, id);
            if (itemIcon == null) {
                break missingId;
            }
            id = R.id.item_logged_in_user;
            TextView itemLoggedInUser = ViewBindings.findChildViewById(rootView, id);
            if (itemLoggedInUser == null) {
                break missingId;
            }
            id = R.id.item_select_checkbox;
            CheckBox itemSelectCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (itemSelectCheckbox == null) {
                break missingId;
            }
            id = R.id.item_session_time;
            TextView itemSessionTime = ViewBindings.findChildViewById(rootView, id);
            if (itemSessionTime == null) {
                break missingId;
            }
            id = R.id.item_title;
            TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTitle == null) {
                break missingId;
            }
            // For example, if latest_message is absent, the eight earlier lookups succeed and id
            // is left as R.id.latest_message. The break then skips sos_code and unread_msgs_count,
            // so only the first missing view is reported.
            id = R.id.latest_message;
            TextView latestMessage = ViewBindings.findChildViewById(rootView, id);
            if (latestMessage == null) {
                break missingId;
            }
            id = R.id.sos_code;
            TextView sosCode = ViewBindings.findChildViewById(rootView, id);
            if (sosCode == null) {
                break missingId;
            }
            id = R.id.unread_msgs_count;
            TextView unreadMsgsCount = ViewBindings.findChildViewById(rootView, id);
            if (unreadMsgsCount == null) {
                break missingId;
            }

            // rootView is cast twice, once as the root and once as contentLinearContainer. A root
            // that is not a ConstraintLayout fails here with ClassCastException even though every
            // child was found.
            return new DeviceItemBinding((ConstraintLayout) rootView, content,
                    (ConstraintLayout) rootView, disconnectBtn, itemDeviceName, itemIcon,
                    itemLoggedInUser, itemSelectCheckbox, itemSessionTime, itemTitle, latestMessage,
                    sosCode, unreadMsgsCount);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // package:type/name form so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that does not match this binding is reported as an exception instead of
        // returning a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
