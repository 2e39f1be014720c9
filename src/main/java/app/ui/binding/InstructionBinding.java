/*
 * Binds the instruction layout, whose root is a NestedScrollView, to a button, two text views and
 * the root itself. inflate produces the tree, and bind looks up the three children by ID before
 * building the binding. emptyLayout, scrollLayout and getRoot all end up holding the one root
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class InstructionBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final NestedScrollView emptyLayout;

    @NonNull
    public final Button addButton;

    @NonNull
    public final TextView instructionMsg;

    @NonNull
    public final TextView instructionTitle;

    @NonNull
    public final NestedScrollView scrollLayout;

    /**
     * The last parameter and the root are the same object when called from bind, and emptyLayout
     * is copied from root rather than passed in. Hiding or scrolling any of the three therefore
     * acts on the whole inflated tree.
     */
    private InstructionBinding(@NonNull NestedScrollView rootView, @NonNull Button addBtn,
            @NonNull TextView instructionMsg, @NonNull TextView instructionTitle,
            @NonNull NestedScrollView layout) {
        this.root = rootView;
        this.addButton = addBtn;
        this.instructionMsg = instructionMsg;
        this.instructionTitle = instructionTitle;
        this.scrollLayout = layout;
        this.emptyLayout = this.root;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static InstructionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstructionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind casts, and
        // parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.instruction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstructionBinding bind(@NonNull View rootView) {
        // The last looked-up ID is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.add_btn;
            Button addBtn = ViewBindings.findChildViewById(rootView, id);
            if (addBtn == null) {
                break missingId;
            }

            id = R.id.instruction_msg;
            TextView instructionMsg = ViewBindings.findChildViewById(rootView, id);
            if (instructionMsg == null) {
                break missingId;
            }

            id = R.id.instruction_title;
            TextView instructionTitle = ViewBindings.findChildViewById(rootView, id);
            if (instructionTitle == null) {
                break missingId;
            }

            // The root view itself is also exposed as the layout.
            NestedScrollView layout = (NestedScrollView) rootView;

            // Both casts happen only after the three lookups succeed, so a root that is not a
            // NestedScrollView fails with ClassCastException, not with the missing-view message.
            return new InstructionBinding((NestedScrollView) rootView, addBtn, instructionMsg,
                    instructionTitle, layout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
