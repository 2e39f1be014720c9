/*
 * Binds a transfer row: a LinearLayout root with an icon, a title, a ProgressBar and a close
 * ImageButton. The inflate overloads produce the row from R.layout.transfer_item. bind then
 * collects the four children in order and throws an error naming the first missing one. The root
 * is exposed both through getRoot and as transferLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * This class provides direct access to views in a layout resource file.
 */
public final class TransferItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton closeBtn;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView title;

    /**
     * Same object as the root; bind assigns it by casting rootView, not by a lookup.
     */
    @NonNull
    public final LinearLayout transferLayout;

    private TransferItemBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeBtn,
            @NonNull ImageView icon, @NonNull ProgressBar progress, @NonNull TextView title,
            @NonNull LinearLayout transferLayout) {
        this.rootView = rootView;
        this.closeBtn = closeBtn;
        this.icon = icon;
        this.progress = progress;
        this.title = title;
        this.transferLayout = transferLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TransferItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TransferItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the attachToParent flag alone decides whether the row
        // joins parent.
        View root = inflater.inflate(R.layout.transfer_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TransferItemBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order is close_btn, icon, progress, title. A row missing both icon and title
        // reports icon, because id holds the ID of the lookup that broke out.
        missingId: {
            id = R.id.close_btn;
            ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // findChildViewById looks only below the root, so the root's own ID cannot be found
            // that way and the root is cast directly.
            LinearLayout transferLayout = (LinearLayout) rootView;

            // Both root arguments are the same LinearLayout; the cast throws ClassCastException if
            // the root is another type.
            return new TransferItemBinding((LinearLayout) rootView, closeBtn, icon, progress, title,
                    transferLayout);
        }
        // Resolves the integer ID to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
