/*
 * Binds the session_frame layout, whose FrameLayout root is itself exposed as sessionFrame,
 * alongside three required children: a ProgressBar, a TextView and a nested FrameLayout. bind
 * casts the root first, then finds each child in a fixed order and throws on the first absent one.
 * inflate builds the tree from the resource and hands it to bind, optionally adding it to a parent
 * first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#session_frame}.
 */
public final class SessionFrameBinding implements ViewBinding {
    private final FrameLayout root;

    public final FrameLayout sessionFrame;

    public final ProgressBar sessionProgress;

    public final TextView sessionTextName;

    public final FrameLayout sessionVideo;

    private SessionFrameBinding(
            FrameLayout rootView,
            FrameLayout sessionFrame,
            ProgressBar sessionProgress,
            TextView sessionTextName,
            FrameLayout sessionVideo
    ) {
        this.root = rootView;
        this.sessionFrame = sessionFrame;
        this.sessionProgress = sessionProgress;
        this.sessionTextName = sessionTextName;
        this.sessionVideo = sessionVideo;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static SessionFrameBinding bind(View root) {
        FrameLayout sessionFrame;
        // The root is cast up front rather than looked up, so a root that is not a FrameLayout
        // fails with ClassCastException before any child is checked.
        sessionFrame = (FrameLayout) root;

        final int idSessionProgress = R.id.session_progress;
        final ProgressBar sessionProgress;
        // Children are checked as progress, name, then video; with session_textName and
        // session_video both missing, only session_textName is reported.
        sessionProgress = ViewBindings.findChildViewById(root, idSessionProgress);
        if (sessionProgress == null) {
            final String resName = root.getResources().getResourceName(idSessionProgress);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSessionTextName = R.id.session_textName;
        final TextView sessionTextName;
        sessionTextName = ViewBindings.findChildViewById(root, idSessionTextName);
        if (sessionTextName == null) {
            final String resName = root.getResources().getResourceName(idSessionTextName);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSessionVideo = R.id.session_video;
        final FrameLayout sessionVideo;
        // Both sessionFrame and sessionVideo are FrameLayouts, but only this one comes from an ID
        // lookup; the other is the root.
        sessionVideo = ViewBindings.findChildViewById(root, idSessionVideo);
        if (sessionVideo == null) {
            final String resName = root.getResources().getResourceName(idSessionVideo);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // sessionFrame is passed twice, once as the root and once as the sessionFrame field, which
        // makes the two fields the same object.
        return new SessionFrameBinding(
                sessionFrame,
                sessionFrame,
                sessionProgress,
                sessionTextName,
                sessionVideo
        );
    }

    @NonNull
    public static SessionFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static SessionFrameBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.session_frame, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}
