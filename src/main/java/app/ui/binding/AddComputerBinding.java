/*
 * Holds typed references to the views of the add_computer layout, so callers can reach them
 * without doing their own id lookups. Either inflate call builds the layout and hands its root to
 * bind. bind finds each of nine required child views by id and throws at the first one that is
 * absent. Otherwise it passes them all, with the root, to the private constructor. The fields are
 * final and set only there, so a returned instance never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class AddComputerBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot. Its ConstraintLayout type relies on the cast
     * in bind, so a layout whose top view is another type fails there with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final AppCompatImageView addComputerImg;

    @NonNull
    public final TextView addComputerMsg;

    @NonNull
    public final TextView addComputerTitle;

    @NonNull
    public final ImageView close;

    @NonNull
    public final ImageButton copyBtn;

    @NonNull
    public final TextView copyText;

    @NonNull
    public final ImageButton shareBtn;

    @NonNull
    public final TextView shareText;

    /**
     * Private, so bind is the only way to get an instance, and bind calls this only after every
     * lookup has returned a view.
     */
    private AddComputerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout actionLayout, @NonNull AppCompatImageView addComputerImg,
            @NonNull TextView addComputerMsg, @NonNull TextView addComputerTitle,
            @NonNull ImageView close, @NonNull ImageButton copyBtn, @NonNull TextView copyText,
            @NonNull ImageButton shareBtn, @NonNull TextView shareText) {
        this.root = rootView;
        this.actionLayout = actionLayout;
        this.addComputerImg = addComputerImg;
        this.addComputerMsg = addComputerMsg;
        this.addComputerTitle = addComputerTitle;
        this.close = close;
        this.copyBtn = copyBtn;
        this.copyText = copyText;
        this.shareBtn = shareBtn;
        this.shareText = shareText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static AddComputerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root gets no layout params from a container,
        // and the caller places it wherever it is needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddComputerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build the root's layout params for it, while
        // false keeps the inflater from attaching the view. Attaching happens below only when
        // asked, so the returned view is bound the same way in both cases.
        View root = inflater.inflate(R.layout.add_computer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AddComputerBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        // Views are checked in alphabetical order of their id names. If both add_computer_msg and
        // close are absent, the first two lookups succeed, id holds R.id.add_computer_msg at the
        // break, and only that view is reported.
        missingId: {
            id = R.id.action_layout;
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.add_computer_img;
            AppCompatImageView addComputerImg = ViewBindings.findChildViewById(rootView, id);
            if (addComputerImg == null) {
                break missingId;
            }

            id = R.id.add_computer_msg;
            TextView addComputerMsg = ViewBindings.findChildViewById(rootView, id);
            if (addComputerMsg == null) {
                break missingId;
            }

            id = R.id.add_computer_title;
            TextView addComputerTitle = ViewBindings.findChildViewById(rootView, id);
            if (addComputerTitle == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.copy_btn;
            ImageButton copyBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyBtn == null) {
                break missingId;
            }

            id = R.id.copy_text;
            TextView copyText = ViewBindings.findChildViewById(rootView, id);
            if (copyText == null) {
                break missingId;
            }

            id = R.id.share_btn;
            ImageButton shareBtn = ViewBindings.findChildViewById(rootView, id);
            if (shareBtn == null) {
                break missingId;
            }

            id = R.id.share_text;
            TextView shareText = ViewBindings.findChildViewById(rootView, id);
            if (shareText == null) {
                break missingId;
            }

            return new AddComputerBinding((ConstraintLayout) rootView, actionLayout, addComputerImg,
                    addComputerMsg, addComputerTitle, close, copyBtn, copyText, shareBtn,
                    shareText);
        }
        // Reached only by a break. getResourceName returns the full name in the form
        // package:id/entry, so the message names the view instead of showing a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
