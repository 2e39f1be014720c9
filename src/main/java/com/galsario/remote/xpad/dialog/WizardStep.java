/*
 * Base class for one wizard page, holding its root view, ids, widget data, item limit, the host's
 * next button and a handler. The next step id starts as NEXT_STEP, which the host treats as the
 * final step, so a subclass must change nextStepId to lead elsewhere. Subclasses supply
 * initWithContext and may override isValid and onEditStart.
 */
package com.galsario.remote.xpad.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galsario.remote.xpad.WidgetStore;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public abstract class WizardStep extends Fragment {
    public interface WizardCallback {

        void onWizardNext(int stepId);

        void onWizardCancel();
    }

    /**
     * These are values of nextStepId with special meaning to the host, and any other value is the
     * id of the following page.
     */
    public static final int NO_NEXT_STEP = -1;
    public static final int NEXT_STEP = 0;

    protected View rootView;

    protected WizardCallback callback;
    protected int stepId;
    protected int nextStepId;

    protected int maxItems;

    protected WidgetInfo widgetInfo;

    protected Button nextButton;

    protected WidgetStore store;

    protected Handler handler;

    public int getStepId() {

        return stepId;
    }

    protected abstract void initWithContext(Context context);

    protected boolean isValid() {

        return true;
    }

    /**
     * Sends message code 507 to the handler set by the host, and does nothing when no handler is
     * set.
     */
    protected void notifyHandler() {

        if (null != handler) {
            Message m = handler.obtainMessage(507);
            handler.sendMessage(m);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCallback(WizardCallback callback) {

        this.callback = callback;
    }

    protected void setNextButton(Button next) {
        nextButton = next;
    }

    protected void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    protected void onEditStart() {

    }

    /**
     * Drops the references the step holds so they can be released after the page goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        rootView = null;
        store = null;
        widgetInfo = null;
        callback = null;
        System.gc();
    }

    public WizardStep(View v, int stepId, WizardCallback callback, Context ctx) {

        this.rootView = v;
        this.stepId = stepId;
        this.nextStepId = NEXT_STEP;
        this.callback = callback;
        // Each step opens its own WidgetStore, and maxItems stays at 5 until the host calls
        // setMaxItems.
        store = new WidgetStore(ctx);
        widgetInfo = null;
        maxItems = 5;
        nextButton = null;
        handler = null;
    }

    protected WidgetInfo getWidgetInfo() {

        return widgetInfo;
    }

    protected void setWidgetInfo(WidgetInfo widgetInfoInfo) {

        widgetInfo = widgetInfoInfo;
    }

    /**
     * The host passes startEdit as true only in edit mode, where onEditStart runs after the data
     * is bound.
     */
    protected void bindWidget(WidgetInfo widgetInfoInfo, boolean startEdit) {

        widgetInfo = widgetInfoInfo;

        if (startEdit) {
            onEditStart();
        }
    }

    public int getNextStepId() {

        return nextStepId;
    }

}
