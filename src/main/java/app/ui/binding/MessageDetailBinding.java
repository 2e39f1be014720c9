/*
 * Binds the message detail screen, a NestedScrollView holding a title, a time, content text, an
 * image and two link views, one a Button and one a TextView. inflate builds the tree and delegates
 * to bind. bind checks the six children in declaration order and stores them as final fields, so
 * screen code can fill them without further lookups. A missing child stops construction with a
 * NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class MessageDetailBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * buttonLink and textLink are both required; bind fails if either is absent from the layout.
     */
    @NonNull
    public final Button buttonLink;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView img;

    @NonNull
    public final TextView textLink;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    private MessageDetailBinding(@NonNull NestedScrollView rootView, @NonNull Button buttonLink,
            @NonNull TextView content, @NonNull ImageView img, @NonNull TextView textLink,
            @NonNull TextView time, @NonNull TextView title) {
        this.rootView = rootView;
        this.buttonLink = buttonLink;
        this.content = content;
        this.img = img;
        this.textLink = textLink;
        this.time = time;
        this.title = title;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so the root is added at most once, by
        // the explicit addView below.
        View root = inflater.inflate(R.layout.message_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageDetailBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run button_link, content, img, text_link, time, title. The first null breaks out
        // with id still set to that view, so a layout lacking both img and time reports img.
        missingId: {
            id = R.id.button_link;
            Button buttonLink = ViewBindings.findChildViewById(rootView, id);
            if (buttonLink == null) {
                break missingId;
            }

            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.img;
            ImageView img = ViewBindings.findChildViewById(rootView, id);
            if (img == null) {
                break missingId;
            }

            id = R.id.text_link;
            TextView textLink = ViewBindings.findChildViewById(rootView, id);
            if (textLink == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all six lookups succeed. The root must be a NestedScrollView, or
            // the cast throws ClassCastException.
            return new MessageDetailBinding((NestedScrollView) rootView, buttonLink, content, img,
                    textLink, time, title);
        }
        // Resources are consulted only on this failure path, never when binding succeeds.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
