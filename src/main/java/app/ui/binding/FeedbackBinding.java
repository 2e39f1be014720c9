/*
 * Holds typed references to the nineteen required child views of the feedback layout. These are
 * four RadioGroups, each looked up alongside three RadioButtons that share its ol, rc, ui or vq
 * prefix, plus the moreInput EditText, the send Button and the useBeta TextView. Either inflate
 * call produces the root and hands it to bind. bind resolves every view in a fixed order, throws
 * on the first missing one, and otherwise passes all of them to the private constructor. Reading
 * selections from the groups and buttons is left to callers through the public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class FeedbackBinding implements ViewBinding {
    /**
     * Private; bind casts the root to LinearLayout before it gets here, and getRoot returns it.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * The only EditText in this binding; the other text-bearing fields are plain TextViews or
     * buttons.
     */
    @NonNull
    public final EditText moreInput;

    /**
     * Each prefix has three buttons, Fair, Good and NotGood, followed by a RadioGroup field of its
     * own. bind looks up the group after its buttons.
     */
    @NonNull
    public final RadioButton olFair;

    @NonNull
    public final RadioButton olGood;

    @NonNull
    public final RadioButton olNotGood;

    @NonNull
    public final RadioGroup olRadiogroup;

    @NonNull
    public final RadioButton rcFair;

    @NonNull
    public final RadioButton rcGood;

    @NonNull
    public final RadioButton rcNotGood;

    @NonNull
    public final RadioGroup rcRadiogroup;

    /**
     * No listener is set in this class, so callers must attach one to react to presses.
     */
    @NonNull
    public final Button send;

    @NonNull
    public final RadioButton uiFair;

    @NonNull
    public final RadioButton uiGood;

    @NonNull
    public final RadioButton uiNotGood;

    @NonNull
    public final RadioGroup uiRadiogroup;

    @NonNull
    public final TextView useBeta;

    @NonNull
    public final RadioButton vqFair;

    @NonNull
    public final RadioButton vqGood;

    @NonNull
    public final RadioButton vqNotGood;

    @NonNull
    public final RadioGroup vqRadiogroup;

    /**
     * Arguments follow field order, which is the alphabetical order bind uses. With many
     * RadioButton parameters in a row, swapping two of them would still compile but bind the wrong
     * views.
     */
    private FeedbackBinding(@NonNull LinearLayout rootView, @NonNull EditText moreInput,
            @NonNull RadioButton olFair, @NonNull RadioButton olGood,
            @NonNull RadioButton olNotGood, @NonNull RadioGroup olRadiogroup,
            @NonNull RadioButton rcFair, @NonNull RadioButton rcGood,
            @NonNull RadioButton rcNotGood, @NonNull RadioGroup rcRadiogroup, @NonNull Button send,
            @NonNull RadioButton uiFair, @NonNull RadioButton uiGood,
            @NonNull RadioButton uiNotGood, @NonNull RadioGroup uiRadiogroup,
            @NonNull TextView useBeta, @NonNull RadioButton vqFair, @NonNull RadioButton vqGood,
            @NonNull RadioButton vqNotGood, @NonNull RadioGroup vqRadiogroup) {
        this.root = rootView;
        this.moreInput = moreInput;
        this.olFair = olFair;
        this.olGood = olGood;
        this.olNotGood = olNotGood;
        this.olRadiogroup = olRadiogroup;
        this.rcFair = rcFair;
        this.rcGood = rcGood;
        this.rcNotGood = rcNotGood;
        this.rcRadiogroup = rcRadiogroup;
        this.send = send;
        this.uiFair = uiFair;
        this.uiGood = uiGood;
        this.uiNotGood = uiNotGood;
        this.uiRadiogroup = uiRadiogroup;
        this.useBeta = useBeta;
        this.vqFair = vqFair;
        this.vqGood = vqGood;
        this.vqNotGood = vqNotGood;
        this.vqRadiogroup = vqRadiogroup;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; addView below attaches the root only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        // Nineteen lookups run in alphabetical id order. If the whole rc group is missing, rc_fair
        // is the sixth lookup: the first five succeed, and only rc_fair is named in the exception.
        missingId: {
            id = R.id.more_input;
            EditText moreInput = ViewBindings.findChildViewById(rootView, id);
            if (moreInput == null) {
                break missingId;
            }

            id = R.id.ol_fair;
            RadioButton olFair = ViewBindings.findChildViewById(rootView, id);
            if (olFair == null) {
                break missingId;
            }

            id = R.id.ol_good;
            RadioButton olGood = ViewBindings.findChildViewById(rootView, id);
            if (olGood == null) {
                break missingId;
            }

            id = R.id.ol_not_good;
            RadioButton olNotGood = ViewBindings.findChildViewById(rootView, id);
            if (olNotGood == null) {
                break missingId;
            }

            id = R.id.ol_radiogroup;
            RadioGroup olRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (olRadiogroup == null) {
                break missingId;
            }

            id = R.id.rc_fair;
            RadioButton rcFair = ViewBindings.findChildViewById(rootView, id);
            if (rcFair == null) {
                break missingId;
            }

            id = R.id.rc_good;
            RadioButton rcGood = ViewBindings.findChildViewById(rootView, id);
            if (rcGood == null) {
                break missingId;
            }

            id = R.id.rc_not_good;
            RadioButton rcNotGood = ViewBindings.findChildViewById(rootView, id);
            if (rcNotGood == null) {
                break missingId;
            }

            id = R.id.rc_radiogroup;
            RadioGroup rcRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (rcRadiogroup == null) {
                break missingId;
            }

            // send sits between the rc and ui groups only because the checks run in alphabetical
            // order of id names.
            id = R.id.send;
            Button send = ViewBindings.findChildViewById(rootView, id);
            if (send == null) {
                break missingId;
            }

            id = R.id.ui_fair;
            RadioButton uiFair = ViewBindings.findChildViewById(rootView, id);
            if (uiFair == null) {
                break missingId;
            }

            id = R.id.ui_good;
            RadioButton uiGood = ViewBindings.findChildViewById(rootView, id);
            if (uiGood == null) {
                break missingId;
            }

            id = R.id.ui_not_good;
            RadioButton uiNotGood = ViewBindings.findChildViewById(rootView, id);
            if (uiNotGood == null) {
                break missingId;
            }

            id = R.id.ui_radiogroup;
            RadioGroup uiRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (uiRadiogroup == null) {
                break missingId;
            }

            id = R.id.use_beta;
            TextView useBeta = ViewBindings.findChildViewById(rootView, id);
            if (useBeta == null) {
                break missingId;
            }

            id = R.id.vq_fair;
            RadioButton vqFair = ViewBindings.findChildViewById(rootView, id);
            if (vqFair == null) {
                break missingId;
            }

            id = R.id.vq_good;
            RadioButton vqGood = ViewBindings.findChildViewById(rootView, id);
            if (vqGood == null) {
                break missingId;
            }

            id = R.id.vq_not_good;
            RadioButton vqNotGood = ViewBindings.findChildViewById(rootView, id);
            if (vqNotGood == null) {
                break missingId;
            }

            id = R.id.vq_radiogroup;
            RadioGroup vqRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (vqRadiogroup == null) {
                break missingId;
            }

            // Runs only when all nineteen lookups succeeded. The cast requires the layout's top
            // view to be a LinearLayout.
            return new FeedbackBinding((LinearLayout) rootView, moreInput, olFair, olGood,
                    olNotGood, olRadiogroup, rcFair, rcGood, rcNotGood, rcRadiogroup, send, uiFair,
                    uiGood, uiNotGood, uiRadiogroup, useBeta, vqFair, vqGood, vqNotGood,
                    vqRadiogroup);
        }
        // getResourceName turns the id left by the break into a readable name, such as one ending
        // in id/vq_radiogroup, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
