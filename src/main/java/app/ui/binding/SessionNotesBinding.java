/*
 * Binds the session_notes layout: a LinearLayout root and eleven required child views, namely a
 * back ImageView, two EditTexts, a LinearLayoutCompat, a ProgressBar, an ImageButton and five
 * TextViews. bind searches for each child by ID in a fixed order and throws on the first absent
 * one, naming its resource. Only when all eleven are found does it cast the root and build the
 * binding. The inflate overloads inflate the resource, optionally add it to a parent, and delegate
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galsario.remote.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@link R.layout#session_notes}.
 */
public final class SessionNotesBinding implements ViewBinding {
    private final LinearLayout root;

    public final ImageView back;

    /**
     * Filled from ID et_session_notes; several fields here are named differently from their IDs,
     * so trace each by the constant used in bind.
     */
    public final EditText sessionNotes;

    /**
     * Filled from et_subject, while the TextView from tv_subject is the field named subject; the
     * two are easy to confuse.
     */
    public final EditText subjectInput;

    /**
     * Filled from layout_action; if the view under that ID is of another type, the generic lookup
     * in bind fails with ClassCastException instead of returning null.
     */
    public final LinearLayoutCompat actionLayout;

    public final ProgressBar loading;

    public final ImageButton send;

    public final TextView title;

    public final TextView contentTitle;

    public final TextView notesWordCounter;

    public final TextView subject;

    public final TextView subjectWordCounter;

    /**
     * Parameters of one type sit next to each other (two EditTexts, five TextViews), so swapping
     * arguments in bind would compile yet bind the wrong views.
     */
    private SessionNotesBinding(
            LinearLayout rootView,
            ImageView back,
            EditText etSessionNotes,
            EditText etSubject,
            LinearLayoutCompat layoutAction,
            ProgressBar loading,
            ImageButton send,
            TextView title,
            TextView tvContentTitle,
            TextView tvNotesWordCounter,
            TextView tvSubject,
            TextView tvSubjectWordCounter
    ) {
        this.root = rootView;
        this.back = back;
        this.sessionNotes = etSessionNotes;
        this.subjectInput = etSubject;
        this.actionLayout = layoutAction;
        this.loading = loading;
        this.send = send;
        this.title = title;
        this.contentTitle = tvContentTitle;
        this.notesWordCounter = tvNotesWordCounter;
        this.subject = tvSubject;
        this.subjectWordCounter = tvSubjectWordCounter;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Bind the specified root {@link View}.
     */
    public static SessionNotesBinding bind(View root) {
        final int idBack = R.id.back;
        final ImageView back;
        // Lookups run in declaration order; if back and et_subject are both absent, only back is
        // named in the exception.
        back = ViewBindings.findChildViewById(root, idBack);
        if (back == null) {
            final String resName = root.getResources().getResourceName(idBack);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSessionNotes = R.id.et_session_notes;
        final EditText sessionNotes;
        sessionNotes = ViewBindings.findChildViewById(root, idSessionNotes);
        if (sessionNotes == null) {
            final String resName = root.getResources().getResourceName(idSessionNotes);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSubjectInput = R.id.et_subject;
        final EditText subjectInput;
        subjectInput = ViewBindings.findChildViewById(root, idSubjectInput);
        if (subjectInput == null) {
            final String resName = root.getResources().getResourceName(idSubjectInput);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idActionLayout = R.id.layout_action;
        final LinearLayoutCompat actionLayout;
        actionLayout = ViewBindings.findChildViewById(root, idActionLayout);
        if (actionLayout == null) {
            final String resName = root.getResources().getResourceName(idActionLayout);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idLoading = R.id.loading;
        final ProgressBar loading;
        loading = ViewBindings.findChildViewById(root, idLoading);
        if (loading == null) {
            final String resName = root.getResources().getResourceName(idLoading);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSend = R.id.send;
        final ImageButton send;
        send = ViewBindings.findChildViewById(root, idSend);
        if (send == null) {
            final String resName = root.getResources().getResourceName(idSend);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idTitle = R.id.title;
        final TextView title;
        title = ViewBindings.findChildViewById(root, idTitle);
        if (title == null) {
            final String resName = root.getResources().getResourceName(idTitle);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idContentTitle = R.id.tv_content_title;
        final TextView contentTitle;
        contentTitle = ViewBindings.findChildViewById(root, idContentTitle);
        if (contentTitle == null) {
            final String resName = root.getResources().getResourceName(idContentTitle);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idNotesWordCounter = R.id.tv_notes_word_counter;
        final TextView notesWordCounter;
        notesWordCounter = ViewBindings.findChildViewById(root, idNotesWordCounter);
        // tv_notes_word_counter and tv_subject_word_counter are separate required TextViews;
        // dropping either from the layout makes every bind call throw.
        if (notesWordCounter == null) {
            final String resName = root.getResources().getResourceName(idNotesWordCounter);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSubject = R.id.tv_subject;
        final TextView subject;
        subject = ViewBindings.findChildViewById(root, idSubject);
        if (subject == null) {
            final String resName = root.getResources().getResourceName(idSubject);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        final int idSubjectWordCounter = R.id.tv_subject_word_counter;
        final TextView subjectWordCounter;
        subjectWordCounter = ViewBindings.findChildViewById(root, idSubjectWordCounter);
        if (subjectWordCounter == null) {
            final String resName = root.getResources().getResourceName(idSubjectWordCounter);
            throw new NullPointerException(
                    "Missing required view with ID: "
                            .concat(resName)
            );
        }

        // The root cast happens only after all eleven lookups, so a missing child is reported
        // before a root that is not a LinearLayout could throw.
        return new SessionNotesBinding(
                (LinearLayout) root,
                back,
                sessionNotes,
                subjectInput,
                actionLayout,
                loading,
                send,
                title,
                contentTitle,
                notesWordCounter,
                subject,
                subjectWordCounter
        );
    }

    @NonNull
    public static SessionNotesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the specified root {@link View}.
     */
    @NonNull
    public static SessionNotesBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View inflatedView;
        // The resource is inflated unattached and added below only on request, which keeps the
        // inflated view as the value bound; attaching through inflate itself would return the
        // parent instead.
        inflatedView = inflater.inflate(R.layout.session_notes, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null; the view is added before bind,
            // so a failing bind leaves it already in the parent.
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }
}
