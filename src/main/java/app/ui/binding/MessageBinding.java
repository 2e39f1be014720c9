/*
 * Exposes the message layout's close and icon ImageViews and its title and text TextViews as final
 * typed fields on a ConstraintLayout root. inflate produces the view tree and bind validates it,
 * looking up msg_close, msg_icon, msg_title and msg_txt in that order. The private constructor
 * runs only after all four are found.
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

public final class MessageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView msgClose;

    @NonNull
    public final ImageView msgIcon;

    @NonNull
    public final TextView msgTitle;

    @NonNull
    public final TextView msgTxt;

    private MessageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView msgClose,
            @NonNull ImageView msgIcon, @NonNull TextView msgTitle, @NonNull TextView msgTxt) {
        this.root = rootView;
        this.msgClose = msgClose;
        this.msgIcon = msgIcon;
        this.msgTitle = msgTitle;
        this.msgTxt = msgTxt;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the view is neither attached nor given layout params
        // from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageBinding bind(@NonNull View rootView) {
        // id tracks the current lookup; if msg_title is missing, msg_close and msg_icon have
        // already been found and the message names msg_title.
        int id;
        missingId: {
            id = R.id.msg_close;
            ImageView msgClose = ViewBindings.findChildViewById(rootView, id);
            if (msgClose != null) {
                id = R.id.msg_icon;
                ImageView msgIcon = ViewBindings.findChildViewById(rootView, id);
                if (msgIcon != null) {
                    id = R.id.msg_title;
                    TextView msgTitle = ViewBindings.findChildViewById(rootView, id);
                    if (msgTitle != null) {
                        id = R.id.msg_txt;
                        TextView msgTxt = ViewBindings.findChildViewById(rootView, id);
                        if (msgTxt != null) {
                            return new MessageBinding((ConstraintLayout) rootView, msgClose, msgIcon,
                                    msgTitle, msgTxt);
                        }
                    }
                }
            }
        }
        // Only reached by leaving the labeled block; getResourceName converts the int id left
        // there into its full resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
