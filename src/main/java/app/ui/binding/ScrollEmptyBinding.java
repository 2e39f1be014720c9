/*
 * Binds the scroll_empty layout, a NestedScrollView wrapping an empty-state LinearLayout and a
 * comment text, to typed fields. inflate creates the tree, and bind resolves empty_layout and then
 * tv_comment, building the holder only when both exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ScrollEmptyBinding implements ViewBinding {

    /**
     * Bound from the view with id tv_comment, so the field name differs from the id.
     */
    @NonNull
    public final TextView commentText;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    private final NestedScrollView root;

    /**
     * The last parameter, tvComment, is stored in commentText, and the argument order follows
     * empty_layout then tv_comment.
     */
    private ScrollEmptyBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout emptyLayout,
            @NonNull TextView tvComment) {
        this.root = rootView;
        this.emptyLayout = emptyLayout;
        this.commentText = tvComment;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return this.root;
    }

    /**
     * If empty_layout is missing, the exception names it without ever looking for tv_comment. The
     * NestedScrollView cast runs only after both children are found.
     */
    @NonNull
    public static ScrollEmptyBinding bind(@NonNull View rootView) {
        String resourceName;
        final int id = R.id.empty_layout;
        LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
        if (emptyLayout != null) {
            final int id2 = R.id.tv_comment;
            TextView commentText = ViewBindings.findChildViewById(rootView, id2);
            if (commentText != null) {
                return new ScrollEmptyBinding((NestedScrollView) rootView, emptyLayout, commentText);
            }
            resourceName = rootView.getResources().getResourceName(id2);
        } else {
            resourceName = rootView.getResources().getResourceName(id);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ScrollEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because the view is added with addView after
     * inflation. The parent passed to inflate only supplies layout params.
     */
    @NonNull
    public static ScrollEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.scroll_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
