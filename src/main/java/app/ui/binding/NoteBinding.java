/*
 * Gives typed access to the title, desc, note_txt, note_webview and icon views of the note layout.
 * The inflate overloads inflate that layout and hand its root to bind. bind finds the five
 * children in order and throws with the first missing id, so a NoteBinding exists only when all
 * five are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoteBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final WebView noteWebview;

    @NonNull
    public final TextView title;

    /**
     * Parameter names differ from the fields they fill: desc goes into description and noteTxt
     * into noteText.
     */
    private NoteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc,
            @NonNull ImageView icon, @NonNull TextView noteTxt, @NonNull WebView noteWebview,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.description = desc;
        this.icon = icon;
        this.noteText = noteTxt;
        this.noteWebview = noteWebview;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only for layout params, and attaching is done separately. This
        // keeps the returned view the layout root that bind casts to ConstraintLayout.
        View root = inflater.inflate(R.layout.note, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoteBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            // The desc id fills the description field; each later lookup runs only if every
            // earlier one succeeded.
            id = R.id.desc;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.note_txt;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = R.id.note_webview;
            // The WebView is found like any other child; bind only checks that it exists and does
            // nothing else with it.
            WebView noteWebview = ViewBindings.findChildViewById(rootView, id);
            if (noteWebview == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Throws ClassCastException here if the inflated root is not a ConstraintLayout.
            return new NoteBinding((ConstraintLayout) rootView, description, icon, noteText,
                    noteWebview, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
