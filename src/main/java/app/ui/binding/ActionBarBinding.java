/*
 * Holds typed references to the views of the action_bar layout: a LinearLayout root and six
 * ImageButtons found by ID. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up every button, throws a NullPointerException naming the first one that is missing,
 * and hands the results to the private constructor. After that the instance only exposes its
 * fields and getRoot, and nothing is looked up again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ActionBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton actionChat;

    @NonNull
    public final ImageButton actionCmd;

    @NonNull
    public final ImageButton actionConnect;

    @NonNull
    public final ImageButton actionDetail;

    @NonNull
    public final ImageButton actionFavorite;

    @NonNull
    public final ImageButton actionFileTransfer;

    /**
     * Refers to the same LinearLayout as rootView, because bind passes the root for both, so a
     * change made through either reference affects one view.
     */
    @NonNull
    public final LinearLayout itemActionContainer;

    private ActionBarBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton actionChat,
            @NonNull ImageButton actionCmd,
            @NonNull ImageButton actionConnect,
            @NonNull ImageButton actionDetail,
            @NonNull ImageButton actionFavorite,
            @NonNull ImageButton actionFileTransfer,
            @NonNull LinearLayout itemActionContainer
    ) {
        // Only stores views that bind has already checked; the constructor is private, and bind is
        // its only caller.
        this.rootView = rootView;
        this.actionChat = actionChat;
        this.actionCmd = actionCmd;
        this.actionConnect = actionConnect;
        this.actionDetail = actionDetail;
        this.actionFavorite = actionFavorite;
        this.actionFileTransfer = actionFileTransfer;
        this.itemActionContainer = itemActionContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the caller must add getRoot() to a view hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActionBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false even when attaching is requested, so inflate returns the layout's
        // own root and not the parent, and that root is what bind must receive; attaching, if
        // wanted, happens separately below.
        View root = inflater.inflate(R.layout.action_bar, parent, false);
        // A true attachToParent needs a non-null parent, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionBarBinding bind(@NonNull 
    View rootView) {
        // Buttons are checked in this fixed order, and the first absent one ends binding.
        // getResourceName turns the numeric ID into its resource name for the message, so a
        // missing chat button is reported by its action_chat entry.
        int viewId = R.id.action_chat;
        ImageButton actionChat = ViewBindings.findChildViewById(rootView, viewId);
        if (actionChat == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.action_cmd;
        ImageButton actionCmd = ViewBindings.findChildViewById(rootView, viewId);
        if (actionCmd == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.action_connect;
        ImageButton actionConnect = ViewBindings.findChildViewById(rootView, viewId);
        if (actionConnect == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.action_detail;
        ImageButton actionDetail = ViewBindings.findChildViewById(rootView, viewId);
        if (actionDetail == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.action_favorite;
        ImageButton actionFavorite = ViewBindings.findChildViewById(rootView, viewId);
        if (actionFavorite == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        viewId = R.id.action_file_transfer;
        ImageButton actionFileTransfer = ViewBindings.findChildViewById(rootView, viewId);
        if (actionFileTransfer == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root layout also serves as the action container.
        final LinearLayout root = (LinearLayout) rootView;
        LinearLayout itemActionContainer = root;

        // The root is passed twice, as rootView and as itemActionContainer. The cast to
        // LinearLayout runs only after all six lookups succeed, so a root of another type shows up
        // as a ClassCastException and not as a missing-view error.
        return new ActionBarBinding(root, actionChat, actionCmd, actionConnect, actionDetail,
                actionFavorite, actionFileTransfer, itemActionContainer);
    }
}
