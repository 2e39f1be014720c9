/*
 * Binds the device_detail layout, rooted in a NestedScrollView, to thirty-eight typed fields, so
 * screen code can fill them without calling findViewById. Control flows from either inflate method
 * into bind, which looks up every child once in a fixed order. bind then passes them by position
 * to the private constructor that stores them. All fields are final and assigned only there, so
 * one binding stays tied to one view tree; inflating again yields a new tree and a new binding. A
 * layout without any required ID makes bind throw instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * Every public field is marked NonNull, and that promise holds only because bind refuses to
 * construct an instance while any lookup returns null.
 */
public final class DeviceDetailBinding implements ViewBinding {
    /**
     * Kept private; callers reach it only through getRoot, which returns this same instance on
     * every call.
     */
    @NonNull
    private final NestedScrollView root;

    /**
     * The only RecyclerView here, bound from the ID custom_filed, so renaming that ID in the
     * layout also needs the matching change in bind.
     */
    @NonNull
    public final RecyclerView customField;

    @NonNull
    public final TextView detailInfoTitle;

    @NonNull
    public final TextView deviceIconView;

    /**
     * One of two ConstraintLayout containers found by ID. The lookup searches descendants at any
     * depth, so the TextViews are bound as their own fields rather than reached through these
     * containers.
     */
    @NonNull
    public final ConstraintLayout deviceInfoLayout;

    @NonNull
    public final TextView deviceInfoTitle;

    @NonNull
    public final TextView iconView;

    @NonNull
    public final ConstraintLayout sessionInfoLayout;

    /**
     * First of sixteen TextViews whose names start with ss. Their declaration order matches both
     * the constructor parameters and the lookup order in bind, which keeps the three lists easy to
     * compare when one is edited.
     */
    @NonNull
    public final TextView ssChannel;

    @NonNull
    public final TextView ssCustomerIssue;

    @NonNull
    public final TextView ssCustomerName;

    @NonNull
    public final TextView ssDeviceName;

    @NonNull
    public final TextView ssDeviceStatus;

    @NonNull
    public final TextView ssId;

    @NonNull
    public final TextView ssIp;

    @NonNull
    public final TextView ssLastRemoteSession;

    @NonNull
    public final TextView ssName;

    @NonNull
    public final TextView ssOs;

    @NonNull
    public final TextView ssSource;

    @NonNull
    public final TextView ssStatus;

    @NonNull
    public final TextView ssStatusText;

    @NonNull
    public final TextView ssTech;

    @NonNull
    public final TextView ssTech1;

    @NonNull
    public final TextView ssTech2;

    /**
     * First of fifteen TextViews whose names start with value. The ss group has sixteen, so the
     * two groups cannot be paired one for one by position.
     */
    @NonNull
    public final TextView valueSsChannel;

    @NonNull
    public final TextView valueSsCustomerIssue;

    @NonNull
    public final TextView valueSsCustomerName;

    @NonNull
    public final TextView valueSsDeviceName;

    @NonNull
    public final TextView valueSsDeviceStatus;

    @NonNull
    public final TextView valueSsId;

    @NonNull
    public final TextView valueSsIp;

    @NonNull
    public final TextView valueSsName;

    @NonNull
    public final TextView valueSsOs;

    @NonNull
    public final TextView valueSsRemoteSession;

    @NonNull
    public final TextView valueSsSource;

    @NonNull
    public final TextView valueSsStatus;

    @NonNull
    public final TextView valueSsTech1;

    @NonNull
    public final TextView valueSsTech2;

    @NonNull
    public final TextView valueTech;

    /**
     * Takes thirty-nine arguments, the root and then thirty-eight views, assigned purely by
     * position. Since most are TextView, swapping two arguments still compiles and silently binds
     * each field to the other's view, so any change here must be mirrored in the call at the end
     * of bind.
     */
    private DeviceDetailBinding(@NonNull NestedScrollView rootView, @NonNull RecyclerView customFiled,
            @NonNull TextView detailInfoTitle, @NonNull TextView deviceIconView,
            @NonNull ConstraintLayout deviceInfoLayout, @NonNull TextView deviceInfoTitle,
            @NonNull TextView iconView, @NonNull ConstraintLayout sessionInfoLayout,
            @NonNull TextView ssChannel, @NonNull TextView ssCustomerIssue,
            @NonNull TextView ssCustomerName, @NonNull TextView ssDeviceName,
            @NonNull TextView ssDeviceStatus, @NonNull TextView ssId, @NonNull TextView ssIp,
            @NonNull TextView ssLastRemoteSession, @NonNull TextView ssName, @NonNull TextView ssOs,
            @NonNull TextView ssSource, @NonNull TextView ssStatus, @NonNull TextView ssStatusText,
            @NonNull TextView ssTech, @NonNull TextView ssTech1, @NonNull TextView ssTech2,
            @NonNull TextView valueSsChannel, @NonNull TextView valueSsCustomerIssue,
            @NonNull TextView valueSsCustomerName, @NonNull TextView valueSsDeviceName,
            @NonNull TextView valueSsDeviceStatus, @NonNull TextView valueSsId,
            @NonNull TextView valueSsIp, @NonNull TextView valueSsName, @NonNull TextView valueSsOs,
            @NonNull TextView valueSsRemoteSession, @NonNull TextView valueSsSource,
            @NonNull TextView valueSsStatus, @NonNull TextView valueSsTech1,
            @NonNull TextView valueSsTech2, @NonNull TextView valueTech) {
        // Only assignments happen here; no view is read, styled or checked, because bind has
        // already proved every argument non-null.
        this.root = rootView;
        this.customField = customFiled;
        this.detailInfoTitle = detailInfoTitle;
        this.deviceIconView = deviceIconView;
        this.deviceInfoLayout = deviceInfoLayout;
        this.deviceInfoTitle = deviceInfoTitle;
        this.iconView = iconView;
        this.sessionInfoLayout = sessionInfoLayout;
        this.ssChannel = ssChannel;
        this.ssCustomerIssue = ssCustomerIssue;
        this.ssCustomerName = ssCustomerName;
        this.ssDeviceName = ssDeviceName;
        this.ssDeviceStatus = ssDeviceStatus;
        this.ssId = ssId;
        this.ssIp = ssIp;
        this.ssLastRemoteSession = ssLastRemoteSession;
        this.ssName = ssName;
        this.ssOs = ssOs;
        this.ssSource = ssSource;
        this.ssStatus = ssStatus;
        this.ssStatusText = ssStatusText;
        this.ssTech = ssTech;
        this.ssTech1 = ssTech1;
        this.ssTech2 = ssTech2;
        this.valueSsChannel = valueSsChannel;
        this.valueSsCustomerIssue = valueSsCustomerIssue;
        this.valueSsCustomerName = valueSsCustomerName;
        this.valueSsDeviceName = valueSsDeviceName;
        this.valueSsDeviceStatus = valueSsDeviceStatus;
        this.valueSsId = valueSsId;
        this.valueSsIp = valueSsIp;
        this.valueSsName = valueSsName;
        this.valueSsOs = valueSsOs;
        this.valueSsRemoteSession = valueSsRemoteSession;
        this.valueSsSource = valueSsSource;
        this.valueSsStatus = valueSsStatus;
        this.valueSsTech1 = valueSsTech1;
        this.valueSsTech2 = valueSsTech2;
        this.valueTech = valueTech;
    }

    /**
     * Returns the NestedScrollView given at construction, which is the view to place into a
     * container when inflate was called without attaching.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the XML layout parameters of the root are not resolved against
     * any container, and the view is left detached for the caller to place.
     */
    @NonNull
    public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false in this call, so the inflater returns the layout root
        // itself rather than the parent, which is what bind expects to receive.
        View root = inflater.inflate(R.layout.device_detail, parent, false);
        // With attachToParent true, a null parent throws NullPointerException at addView, so
        // callers that attach must supply a container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a view inflated elsewhere, but that view must be a ViewGroup holding every ID below
     * and must itself be a NestedScrollView.
     */
    @NonNull
    public static DeviceDetailBinding bind(@NonNull View rootView) {
        // The last looked-up ID is kept so a missing view can be reported by name.
        int id;
        // Each failed lookup leaves the block with break, which skips the return and lands on the
        // throw with id still set to the ID that failed. A successful pass returns from inside the
        // block, so the code after it runs only on failure.
        missingId: {
            // Lookups run in this order and stop at the first miss. A layout missing both
            // custom_filed and value_tech reports only custom_filed, and the second miss shows up
            // on the next run.
            id = R.id.custom_filed;
            // findChildViewById searches the children of the root and their descendants but not
            // the root itself. It returns null when rootView is not a ViewGroup, so a plain View
            // root fails here on custom_filed.
            RecyclerView customField = ViewBindings.findChildViewById(rootView, id);
            if (customField == null) {
                break missingId;
            }

            id = R.id.detail_info_title;
            TextView detailInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (detailInfoTitle == null) {
                break missingId;
            }

            id = R.id.device_icon_view;
            TextView deviceIconView = ViewBindings.findChildViewById(rootView, id);
            if (deviceIconView == null) {
                break missingId;
            }

            id = R.id.device_info_layout;
            // The result is assigned to the declared type without a check, so an ID that exists on
            // a different widget type fails with ClassCastException here rather than with the
            // missing-view message.
            ConstraintLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoLayout == null) {
                break missingId;
            }

            id = R.id.device_info_title;
            TextView deviceInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoTitle == null) {
                break missingId;
            }

            id = R.id.icon_view;
            TextView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.session_info_layout;
            ConstraintLayout sessionInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (sessionInfoLayout == null) {
                break missingId;
            }

            id = R.id.ss_channel;
            TextView ssChannel = ViewBindings.findChildViewById(rootView, id);
            if (ssChannel == null) {
                break missingId;
            }

            id = R.id.ss_customer_issue;
            TextView ssCustomerIssue = ViewBindings.findChildViewById(rootView, id);
            if (ssCustomerIssue == null) {
                break missingId;
            }

            id = R.id.ss_customer_name;
            TextView ssCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (ssCustomerName == null) {
                break missingId;
            }

            id = R.id.ss_device_name;
            TextView ssDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (ssDeviceName == null) {
                break missingId;
            }

            id = R.id.ss_device_status;
            TextView ssDeviceStatus = ViewBindings.findChildViewById(rootView, id);
            if (ssDeviceStatus == null) {
                break missingId;
            }

            id = R.id.ss_id;
            TextView ssId = ViewBindings.findChildViewById(rootView, id);
            if (ssId == null) {
                break missingId;
            }

            // Worked case: a layout without ss_ip passes the first thirteen lookups, sets id to
            // R.id.ss_ip here, gets null and breaks, and the message names ss_ip.
            id = R.id.ss_ip;
            TextView ssIp = ViewBindings.findChildViewById(rootView, id);
            if (ssIp == null) {
                break missingId;
            }

            id = R.id.ss_last_remote_session;
            TextView ssLastRemoteSession = ViewBindings.findChildViewById(rootView, id);
            if (ssLastRemoteSession == null) {
                break missingId;
            }

            id = R.id.ss_name;
            TextView ssName = ViewBindings.findChildViewById(rootView, id);
            if (ssName == null) {
                break missingId;
            }

            id = R.id.ss_os;
            TextView ssOs = ViewBindings.findChildViewById(rootView, id);
            if (ssOs == null) {
                break missingId;
            }

            id = R.id.ss_source;
            TextView ssSource = ViewBindings.findChildViewById(rootView, id);
            if (ssSource == null) {
                break missingId;
            }

            id = R.id.ss_status;
            TextView ssStatus = ViewBindings.findChildViewById(rootView, id);
            if (ssStatus == null) {
                break missingId;
            }

            id = R.id.ss_status_text;
            TextView ssStatusText = ViewBindings.findChildViewById(rootView, id);
            if (ssStatusText == null) {
                break missingId;
            }

            id = R.id.ss_tech;
            TextView ssTech = ViewBindings.findChildViewById(rootView, id);
            if (ssTech == null) {
                break missingId;
            }

            id = R.id.ss_tech1;
            TextView ssTech1 = ViewBindings.findChildViewById(rootView, id);
            if (ssTech1 == null) {
                break missingId;
            }

            id = R.id.ss_tech2;
            TextView ssTech2 = ViewBindings.findChildViewById(rootView, id);
            if (ssTech2 == null) {
                break missingId;
            }

            id = R.id.value_ss_channel;
            TextView valueSsChannel = ViewBindings.findChildViewById(rootView, id);
            if (valueSsChannel == null) {
                break missingId;
            }

            id = R.id.value_ss_customer_issue;
            TextView valueSsCustomerIssue = ViewBindings.findChildViewById(rootView, id);
            if (valueSsCustomerIssue == null) {
                break missingId;
            }

            id = R.id.value_ss_customer_name;
            TextView valueSsCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (valueSsCustomerName == null) {
                break missingId;
            }

            id = R.id.value_ss_device_name;
            TextView valueSsDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (valueSsDeviceName == null) {
                break missingId;
            }

            id = R.id.value_ss_device_status;
            TextView valueSsDeviceStatus = ViewBindings.findChildViewById(rootView, id);
            if (valueSsDeviceStatus == null) {
                break missingId;
            }

            id = R.id.value_ss_id;
            TextView valueSsId = ViewBindings.findChildViewById(rootView, id);
            if (valueSsId == null) {
                break missingId;
            }

            id = R.id.value_ss_ip;
            TextView valueSsIp = ViewBindings.findChildViewById(rootView, id);
            if (valueSsIp == null) {
                break missingId;
            }

            id = R.id.value_ss_name;
            TextView valueSsName = ViewBindings.findChildViewById(rootView, id);
            if (valueSsName == null) {
                break missingId;
            }

            id = R.id.value_ss_os;
            TextView valueSsOs = ViewBindings.findChildViewById(rootView, id);
            if (valueSsOs == null) {
                break missingId;
            }

            id = R.id.value_ss_remote_session;
            TextView valueSsRemoteSession = ViewBindings.findChildViewById(rootView, id);
            if (valueSsRemoteSession == null) {
                break missingId;
            }

            id = R.id.value_ss_source;
            TextView valueSsSource = ViewBindings.findChildViewById(rootView, id);
            if (valueSsSource == null) {
                break missingId;
            }

            id = R.id.value_ss_status;
            TextView valueSsStatus = ViewBindings.findChildViewById(rootView, id);
            if (valueSsStatus == null) {
                break missingId;
            }

            id = R.id.value_ss_tech1;
            TextView valueSsTech1 = ViewBindings.findChildViewById(rootView, id);
            if (valueSsTech1 == null) {
                break missingId;
            }

            id = R.id.value_ss_tech2;
            TextView valueSsTech2 = ViewBindings.findChildViewById(rootView, id);
            if (valueSsTech2 == null) {
                break missingId;
            }

            // Last lookup; once it succeeds every local holds a view, and id is no longer read.
            id = R.id.value_tech;
            TextView valueTech = ViewBindings.findChildViewById(rootView, id);
            if (valueTech == null) {
                break missingId;
            }

            // The cast to NestedScrollView comes after all lookups, so a wrong root type surfaces
            // as ClassCastException only when every ID is present. The argument order must match
            // the constructor parameter list exactly.
            return new DeviceDetailBinding((NestedScrollView) rootView, customField,
                    detailInfoTitle, deviceIconView, deviceInfoLayout, deviceInfoTitle, iconView,
                    sessionInfoLayout, ssChannel, ssCustomerIssue, ssCustomerName, ssDeviceName,
                    ssDeviceStatus, ssId, ssIp, ssLastRemoteSession, ssName, ssOs, ssSource,
                    ssStatus, ssStatusText, ssTech, ssTech1, ssTech2, valueSsChannel,
                    valueSsCustomerIssue, valueSsCustomerName, valueSsDeviceName,
                    valueSsDeviceStatus, valueSsId, valueSsIp, valueSsName, valueSsOs,
                    valueSsRemoteSession, valueSsSource, valueSsStatus, valueSsTech1, valueSsTech2,
                    valueTech);
        }
        // getResourceName turns the numeric ID into its full resource name, ending in id/ followed
        // by the entry name, so the message is readable instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here rather than returning null means no caller ever receives a binding with an
        // empty field; concat joins the fixed prefix and the resolved name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
