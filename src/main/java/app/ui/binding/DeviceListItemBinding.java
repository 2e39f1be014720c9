/*
 * Binds the device_list_item layout, a ConstraintLayout holding thirteen required views: a more
 * button, seven image views, a title LinearLayout and four text views. inflate builds the tree and
 * passes its root to bind. bind resolves the children one by one in the fixed order written below
 * and throws a NullPointerException naming the first absent id. Every field is final and set once
 * in the private constructor, so a binding reflects a single inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class DeviceListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * moreButton is an ImageButton from ib_more. The ImageView fields map iv_calling_card,
     * iv_icon, iv_psa, iv_self_tech, iv_support and iv_technician to callingCardIcon, iconView,
     * psaIcon, selfTechIcon, supportIcon and technicianIcon.
     */
    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final ImageView callingCardIcon;

    @NonNull
    public final ImageView iconView;

    /**
     * Holds the view with id point. Unlike the other icons, its id has no iv_ prefix.
     */
    @NonNull
    public final ImageView pointIcon;

    @NonNull
    public final ImageView psaIcon;

    @NonNull
    public final ImageView selfTechIcon;

    @NonNull
    public final ImageView supportIcon;

    @NonNull
    public final ImageView technicianIcon;

    @NonNull
    public final TextView channelText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView statusText;

    /**
     * The only container among the bound views. It comes from layout_title and is typed
     * LinearLayout, so the layout must declare that class under that id.
     */
    @NonNull
    public final LinearLayout titleLayout;

    @NonNull
    public final TextView timeText;

    /**
     * Seven parameters share the ImageView type, so the compiler cannot catch two of them being
     * swapped in a call. The argument order in bind must match this list, where point sits between
     * layoutTitle and tvChannel.
     */
    private DeviceListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton ibMore,
            @NonNull ImageView ivCallingCard, @NonNull ImageView ivIcon, @NonNull ImageView ivPsa,
            @NonNull ImageView ivSelfTech, @NonNull ImageView ivSupport,
            @NonNull ImageView ivTechnician, @NonNull LinearLayout layoutTitle,
            @NonNull ImageView point, @NonNull TextView tvChannel, @NonNull TextView tvName,
            @NonNull TextView tvStatus, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.moreButton = ibMore;
        this.callingCardIcon = ivCallingCard;
        this.iconView = ivIcon;
        this.psaIcon = ivPsa;
        this.selfTechIcon = ivSelfTech;
        this.supportIcon = ivSupport;
        this.technicianIcon = ivTechnician;
        this.titleLayout = layoutTitle;
        this.pointIcon = point;
        this.channelText = tvChannel;
        this.nameText = tvName;
        this.statusText = tvStatus;
        this.timeText = tvTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params without attaching. With attachToParent true, parent must
        // be non-null, because addView is then called on it.
        View root = inflater.inflate(R.layout.device_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceListItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // Each miss breaks out before later ids are read. With both iv_psa and tv_time absent, id
        // holds iv_psa at the break, so only that id is reported.
        missingId: {
            id = R.id.ib_more;
            ImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
            if (ibMore == null) {
                break missingId;
            }

            id = R.id.iv_calling_card;
            ImageView ivCallingCard = ViewBindings.findChildViewById(rootView, id);
            if (ivCallingCard == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.iv_psa;
            ImageView ivPsa = ViewBindings.findChildViewById(rootView, id);
            if (ivPsa == null) {
                break missingId;
            }

            id = R.id.iv_self_tech;
            ImageView ivSelfTech = ViewBindings.findChildViewById(rootView, id);
            if (ivSelfTech == null) {
                break missingId;
            }

            id = R.id.iv_support;
            ImageView ivSupport = ViewBindings.findChildViewById(rootView, id);
            if (ivSupport == null) {
                break missingId;
            }

            id = R.id.iv_technician;
            ImageView ivTechnician = ViewBindings.findChildViewById(rootView, id);
            if (ivTechnician == null) {
                break missingId;
            }

            id = R.id.layout_title;
            // The generic return type is inferred from the assignment target. A view of another
            // class under layout_title therefore fails here with ClassCastException rather than
            // returning null.
            LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitle == null) {
                break missingId;
            }

            id = R.id.point;
            ImageView point = ViewBindings.findChildViewById(rootView, id);
            if (point == null) {
                break missingId;
            }

            id = R.id.tv_channel;
            TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
            if (tvChannel == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeed. The root cast fails if the layout
            // root is not a ConstraintLayout.
            return new DeviceListItemBinding((ConstraintLayout) rootView, ibMore, ivCallingCard,
                    ivIcon, ivPsa, ivSelfTech, ivSupport, ivTechnician, layoutTitle, point,
                    tvChannel, tvName, tvStatus, tvTime);
        }
        // getResourceName gives the full package:type/entry name for the id held at the break, for
        // example the tv_time entry when only that view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
