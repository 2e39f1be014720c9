/*
 * Hosts a multi-page dialog wizard that builds a new widget or edits an existing one for a widget
 * editor. initAddMode or initEditMode must run first to supply the editor, context, handler and,
 * when editing, the widget data. onRestoreState then picks the first page if none exist. Each
 * inflated page becomes a WizardStep through StepFactory, and setupStepButtons wires the shared
 * close, next and cancel buttons from that step's next step id. The widgetInfo field carries the
 * data from step to step: it is read back from the current step before moving forward or back, and
 * handed to each new step through bindWidget.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.R;

import com.galsario.remote.xpad.editor.WidgetDragController;
import com.galsario.remote.xpad.editor.WidgetEditor;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.TypeSelectStep;
import com.galsario.remote.xpad.wizard.joystick.JoystickButtonStep;
import com.galsario.remote.xpad.wizard.joystick.JoystickStep;
import com.galsario.remote.xpad.wizard.keys.ButtonKeyStep;
import com.galsario.remote.xpad.wizard.keys.KeyListStep;
import com.galsario.remote.xpad.wizard.keys.KeyStep;
import com.galsario.remote.xpad.wizard.keys.KeyboardStep;
import com.galsario.remote.xpad.wizard.keys.NumpadStep;
import com.galsario.remote.xpad.wizard.mouse.MouseButtonStep;
import com.galsario.remote.xpad.wizard.mouse.MouseStep;
import com.galsario.remote.xpad.wizard.mouse.MouseWheelStep;
import com.galsario.remote.xpad.wizard.mouse.ScrollbarStep;
import com.galsario.remote.xpad.wizard.mouse.TrackpointStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardFragment extends FlipperDialogFragment implements WizardStep.WizardCallback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private Button closeButton = null;
    private Button nextButton = null;
    private Button cancelButton = null;

    /**
     * The one live step. onPageInflated destroys the previous step before replacing it, and this
     * is null while no page maps to a step.
     */
    private WizardStep step;

    /**
     * Widget data shared across pages: null at the start of adding, the edited widget's data in
     * edit mode, and refreshed from the current step by loadWidgetInfo.
     */
    private WidgetInfo widgetInfo;

    /**
     * Widget being edited. Only initEditMode sets it, and it is passed to updateWidget on finish.
     */
    private WidgetDragController editorTarget;

    public enum WizardMode {
        ADD_WIZARD, EDIT_WIZARD
    }

    private WizardMode wizardMode = WizardMode.ADD_WIZARD;

    private WidgetEditor editor;

    private Context context;

    /**
     * Id of the first page chosen in onRestoreState, so setupStepButtons can hide cancel on that
     * page. It stays 0 if no first page was chosen.
     */
    private int wizardLayoutId;
    private Handler handler;

    /**
     * All three buttons start hidden, and setupStepButtons shows the ones each step needs. This
     * must run after the content view exists, since the buttons are looked up there.
     */
    private void initButtons() {
        closeButton = (Button) getContentView().findViewById(R.id.close_button);
        nextButton = (Button) getContentView().findViewById(R.id.next_button);
        cancelButton = (Button) getContentView().findViewById(R.id.cancel_button);
        closeButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private boolean isStepValid() {
        return step.isValid();
    }

    /**
     * Leaves widgetInfo unchanged when no step is live, so data from earlier steps is kept.
     */
    private void loadWidgetInfo() {
        if (null == step) return;

        widgetInfo = step.getWidgetInfo();
    }

    private void reset() {
    }

    private void showInvalidItemWarning() {

        new AlertDialog.Builder(getContext())
                .setTitle("Warning")
                .setCancelable(false)
                .setMessage("Please choose a valid item!")
                .setNegativeButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Called for each new step. Close is always shown and dismisses the dialog, while cancel goes
     * back one page. The captured next step id decides the rest: NO_NEXT_STEP hides next and
     * cancel, and NEXT_STEP turns next into a finish button labelled for adding or editing. Any
     * other id makes next open that page. For example, a step whose next id is
     * STEP_JOYSTICK_BUTTON gets a next button that calls goToStep with that id.
     */
    private void setupStepButtons(WizardStep step) {
        if (null == step) return;

        final int nextStepId = step.getNextStepId();

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWizard();
            }
        });

        // -1: selection step without navigation, 0: last step, otherwise the id of the following step
        switch (nextStepId) {
            case WizardStep.NO_NEXT_STEP:
                LOG.trace("Wizard Select");
                nextButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                break;

            case WizardStep.NEXT_STEP:
                LOG.trace("Wizard End");
                nextButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                if (WizardMode.ADD_WIZARD == wizardMode)
                    nextButton.setText(nextButton.getResources().getString(R.string.finish_add_prefix) + " " + nextButton.getResources().getString(R.string.finish_add_suffix));
                else
                    nextButton.setText(R.string.finish_edit);

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LOG.trace("Wizard End OnClick");
                        // The button is disabled before saving so that a second tap cannot add or
                        // update the widget twice.
                        if (nextButton.isEnabled()) {
                            nextButton.setEnabled(false);
                            saveWidget();
                            dismiss();
                        }
                    }
                });
                break;

            default:
                nextButton.setText(R.string.next);
                nextButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToStep(nextStepId);
                    }
                });
                break;
        }

        // The first page has nothing to go back to, so cancel is hidden there even when the switch
        // showed it.
        if (step.getStepId() == wizardLayoutId) {
            cancelButton.setVisibility(View.GONE);
        }

        // The step only receives the next button while it is shown, so a NO_NEXT_STEP step keeps a
        // null reference.
        if (nextButton.getVisibility() == View.VISIBLE)
            step.setNextButton(nextButton);

    }

    /**
     * Takes the latest data from the live step first, and saves nothing if that data is still
     * null. Add mode appends the widget to the editor, while edit mode replaces the target's data.
     */
    private void saveWidget() {
        LOG.trace("mData:{}", widgetInfo);
        loadWidgetInfo();

        if (null == widgetInfo) {
            return;
        }

        if (WizardMode.ADD_WIZARD == wizardMode) {
            editor.addWidget(widgetInfo);
        } else if (WizardMode.EDIT_WIZARD == wizardMode) {
            editor.updateWidget(editorTarget, widgetInfo);
        }
    }

    /**
     * Moves forward only when the current step reports itself valid. Its data is captured before
     * the next page is added, so the new step is bound to it. An invalid step shows a warning
     * dialog and stays on screen.
     */
    private void goToStep(int stepId) {
        if (isStepValid()) {
            loadWidgetInfo();
            addPage(stepId);
            showNextPage();
        } else
            showInvalidItemWarning();
    }

    /**
     * Captures the current step's data before removing its page, so going back keeps what was
     * entered.
     */
    private void cancelWizard() {
        loadWidgetInfo();
        removeCurrentPage();
        showPreviousPage();
    }

    /**
     * Gives the live step its cleanup before the dialog closes, which assumes a step exists.
     */
    @Override
    public void dismiss() {
        step.onDestroy();
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content and buttons are set up before super.onCreateView, so they exist before any page's
        // setupStepButtons dereferences them.
        inflateContent();
        initButtons();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Lets a step trigger the same back navigation as the cancel button.
     */
    @Override
    public void onWizardCancel() {

        cancelWizard();
    }

    /**
     * Picks a first page only when no pages exist yet. Adding always starts at type selection.
     * Editing jumps to the step for the widget's device type: mouse-kind buttons go to the mouse
     * button step, and both scroll types go to the scrollbar step. Types without a case leave the
     * id at 0, so no page is added.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (getPageCount() == 0) {
            int layoutId = 0;

            if (WizardMode.ADD_WIZARD == wizardMode) {

                layoutId = TypeSelectStep.STEP_TYPE_SELECT;
            } else if (WizardMode.EDIT_WIZARD == wizardMode) {

                switch (widgetInfo.getDeviceType()) {
                    case BUTTON:

                        layoutId = TypeSelectStep.STEP_BUTTON_KEY;
                        if (ButtonInfo.isKindMouse(widgetInfo))
                            layoutId = TypeSelectStep.STEP_MOUSE_BUTTON;
                        break;

                    case JOYSTICK:

                        layoutId = TypeSelectStep.STEP_JOYSTICK;
                        break;

                    case NUMERICKEYPAD:

                        layoutId = TypeSelectStep.STEP_NUMPAD;
                        break;

                    case SCROLLBAR:
                    case SCROLLWHEEL:

                        layoutId = TypeSelectStep.STEP_SCROLLBAR;
                        break;

                    case TRACKPOINT:

                        layoutId = TypeSelectStep.STEP_TRACKPOINT;
                        break;

                    default:
                        break;
                }
            }

            if (layoutId > 0)
                addPage(layoutId);

            wizardLayoutId = layoutId;
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.wizard_dialog;
    }

    /**
     * The order here matters. The old step is destroyed first, and the new one gets its callback,
     * item limit and handler. Then initWithContext runs, then the buttons are set up, and the step
     * is bound to the shared widget data last. In edit mode, binding also starts edit handling. A
     * null page or an unknown layout id leaves no live step.
     */
    @Override
    protected void onPageInflated(View page, int layoutId) {
        super.onPageInflated(page, layoutId);
        if (step != null)
            step.onDestroy();

        step = null;
        if (page == null)
            return;

        WizardStep newStep = StepFactory.create(page, layoutId, context, this);

        if (null == newStep)
            return;

        step = newStep;
        newStep.setCallback(this);
        if (editor != null)
            newStep.setMaxItems(editor.getMaxItems());
        newStep.setHandler(handler);
        newStep.initWithContext(getContext());
        setupStepButtons(step);
        newStep.bindWidget(widgetInfo, wizardMode == WizardMode.EDIT_WIZARD ? true : false);
    }

    /**
     * Prepares for creating a widget by clearing any earlier data and target. It must be called
     * before the dialog shows its first page.
     */
    public void initAddMode(Context context, WidgetEditor editor, Handler handler) {
        this.editor = editor;
        this.context = context;

        widgetInfo = null;

        wizardMode = WizardMode.ADD_WIZARD;

        editorTarget = null;

        this.handler = handler;
    }

    /**
     * Prepares for editing. The data must be non-null, since onRestoreState reads its device type.
     */
    public void initEditMode(Context context, WidgetEditor editor, WidgetDragController target, WidgetInfo data, Handler handler) {
        this.editor = editor;
        this.context = context;

        widgetInfo = data;

        wizardMode = WizardMode.EDIT_WIZARD;

        editorTarget = target;

        this.handler = handler;
    }

    /**
     * Lets a step move to a given page, with the same validity check as the next button.
     */
    @Override
    public void onWizardNext(int stepId) {

        goToStep(stepId);
    }

    /**
     * Maps a page's layout id to its step class. Each step is built without a callback, which
     * onPageInflated sets afterwards. Only the button key, key and joystick steps get the parent
     * fragment, and unknown ids return null.
     */
    public static class StepFactory {

        public static WizardStep create(View page, int stepId, Context context, Fragment parent) {

            if (stepId == R.layout.wizard_type_select) {
                return new TypeSelectStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_KEYBOARD) {
                return new KeyboardStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_BUTTON_KEY) {
                return new ButtonKeyStep(page, stepId, null, context, parent);
            } else if (stepId == TypeSelectStep.STEP_KEY) {
                return new KeyStep(page, stepId, null, context,parent);
            } else if (stepId == TypeSelectStep.STEP_KEY_LIST) {
                return new KeyListStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_MOUSE) {
                return new MouseStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_MOUSE_BUTTON) {
                return new MouseButtonStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_MOUSE_WHEEL) {
                return new MouseWheelStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_JOYSTICK) {
                return new JoystickStep(page, stepId, null, context, parent);
            } else if (stepId == TypeSelectStep.STEP_JOYSTICK_BUTTON) {
                return new JoystickButtonStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_SCROLLBAR) {
                return new ScrollbarStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_NUMPAD) {
                return new NumpadStep(page, stepId, null, context);
            } else if (stepId == TypeSelectStep.STEP_TRACKPOINT) {
                return new TrackpointStep(page, stepId, null, context);
            }

            return null;
        }
    }
}
