package com.galsario.remote.xpad.profile.dao;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * provide the data structure to build
 * Button
 */
public class ButtonInfo extends WidgetInfo {

    /**
     * constant descriptor to describe mouse event LEFT button
     */
    public final static String MOUSE_LEFT   = "M_LEFT";
    /**
     * constant descriptor to describe mouse event MIDDLE button
     */
    public final static String MOUSE_MIDDLE = "M_MIDDLE";
    /**
     * constant descriptor to describe mouse event RIGHT button
     */
    public final static String MOUSE_RIGHT  = "M_RIGHT";

    private static final long               serialVersionUID = 1632361791718310855L;
    private              boolean            bToggleMode      = false;
    private              TriggerType        mTrigger         = TriggerType.DEFAULT;
    private              int                mBGcolor;
    private              String             mDefaultIcon;
    private static final Logger             mLogger          = LoggerFactory.getLogger("ST-View");


    /**
     * check if the last action of this ButtonInfo only contains keyboard events
     *
     * @param info the ButtonInfo to be checked
     * @return true if the last action declared in the action-list contains only KEYBOARD events,
     * false if the action-list is empty
     */
    public static boolean isKindKey(WidgetInfo info) {
        // Only the last action decides, because isKey is set to true again for each action.
        // Examples: [keyboard-only, mouse] gives false and [mouse, keyboard-only] gives true. An
        // empty list gives false, and a last action with no events gives true.
        if (null == info) {
            return false;
        }
        List<ActionInfo> actionList = info.getActionList();
        if (null == actionList) {
            return false;
        }

        boolean isKey = false;
        for (ActionInfo act : actionList) {
            isKey = true;
            ActionInfo.Event[] list = act.getEvents();
            for (int i = 0; i < list.length; i++) {
                if (list[i].eCode.kind != EventCode.Kind.KEYBOARD) {
                    isKey = false;
                    break;
                }
            }
        }

        return isKey;
    }

    /**
     * check if the action-list of this ButtonInfo contains any mouse event
     *
     * @param info the ButtonInfo to be checked
     * @return true if any mouse event is contained in the action-list of this ButtonInfo
     */
    public static boolean isKindMouse(WidgetInfo info) {
        if (null == info) {
            return false;
        }
        List<ActionInfo> actionList = info.getActionList();
        if (null == actionList) {
            return false;
        }

        // Unlike isKindKey, a single mouse event in any action is enough.
        for (ActionInfo act : actionList) {
            ActionInfo.Event[] list = act.getEvents();
            for (int i = 0; i < list.length; i++) {
                if (list[i].eCode.kind == EventCode.Kind.MOUSE) {
                    return true;
                }
            }
        }
        return false;
    }

    public ButtonInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ButtonInfo)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ButtonInfo other = (ButtonInfo) o;
        // mDefaultIcon is compared as stored. Calling getDefaultIcon on only one of two otherwise
        // equal buttons can make them unequal.
        return bToggleMode == other.bToggleMode && mBGcolor == other.mBGcolor
                && mTrigger == other.mTrigger && Objects.equals(mDefaultIcon,
                                                                other.mDefaultIcon);
    }

    /**
     * for KeyButton only
     *
     * @return a color integer used as background of this button if this button is a key button,
     * otherwise undefined.
     */
    public int getBGColor() {
        return mBGcolor;
    }

    /**
     * for KeyButton only
     *
     * @return a descriptor string of the default icon of this button if this button is a key button,
     * otherwise undefined.
     */
    public String getDefaultIcon() {
        // Falls back to the foreground-up descriptor and stores it. Later changes to that
        // foreground are not picked up, and equals/hashCode see the stored value.
        if (mDefaultIcon == null) {
            mDefaultIcon = getForegroundUp();
        }
        return mDefaultIcon;
    }

    /**
     * for KeyButton only. KeyButton means all the actions declared are keyboard
     *
     * @return the title of this button if it's KeyButton
     */
    public String getDescription() {
        // Any button that is not a key button has no description (null), even if it has a title.
        if (isKindKey(this)) {
            return getTitle();
        }
        return null;
    }

    @Override
    public DeviceInfo.DeviceType getDeviceType() {
        return DeviceInfo.DeviceType.BUTTON;
    }

    /**
     * @return true if this button is in toggle mode
     */
    public boolean getToggleMode() {
        return bToggleMode;
    }

    /**
     * get the event trigger registered for this button, refer to enum TriggerType for detail
     *
     * @return the event trigger registered for this button
     * @see TriggerType
     */
    public TriggerType getTrigger() {
        return mTrigger;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                            bToggleMode,
                            mTrigger,
                            mBGcolor,
                            mDefaultIcon);
    }

    /**
     * for KeyButton only
     *
     * @param color a color integer used as background of this Button
     * @return this instance after the setting is set for chaining
     */
    public ButtonInfo setBGColor(int color) {

        mBGcolor = color;

        return this;
    }

    /**
     * for KeyButton only
     *
     * @param descriptor the descriptor string of the default foreground icon for this button
     * @return this instance after the setting is set for chaining
     */
    public ButtonInfo setDefaultIcon(String descriptor) {
        mDefaultIcon = descriptor;

        return this;
    }

    /**
     * for KeyButton only. It is equivalent to setTitle(title) for Key button.
     * This method is to make sure the title and description are consistent for KeyButton
     *
     * @param title the descriptor string of the button's title to be set.
     * @return this instance after the setting is set for chaining
     */
    public ButtonInfo setDescription(String title) {
        // Ignored, with only a log entry, unless the actions are already keyboard-only. Set the
        // actions before the description.
        if (!isKindKey(this)) {
            mLogger.error("Only KeyButton support set description as title");
            return this;
        }
        super.setTitle(title);

        return this;
    }

    /**
     * set toggle mode for this button
     *
     * @param mode true for toggle mode as on/off switch, false for then normal button that
     *             triggers events on button-down and button-up
     * @return this instance after the setting is set for chaining
     */
    public ButtonInfo setToggle(boolean mode) {
        bToggleMode = mode;
        return this;
    }

    /**
     * set event trigger for this button,
     *
     * @param triggerMode the trigger mode
     * @see TriggerType
     * @return this instance after the setting is set for chaining
     */
    public ButtonInfo setTrigger(TriggerType triggerMode) {
        mTrigger = triggerMode;
        return this;
    }

    @Override
    public ButtonInfo copy() {
        // Delegates to the copy constructor, which also deep-copies the action list through the
        // superclass.
        return new ButtonInfo(this);
    }

    /**
     * copy constructor
     *
     * @param src ButtonInfo instance to be copied
     */
    public ButtonInfo(ButtonInfo src) {
        super(src);
        bToggleMode = src.getToggleMode();
        mTrigger = src.getTrigger();
        mBGcolor = src.getBGColor();
        // The field is read directly rather than through getDefaultIcon. An unset icon stays unset
        // in the copy instead of being fixed to the current foreground.
        mDefaultIcon = src.mDefaultIcon;
    }

    /**
     * when to trigger the event declared of the button
     */
    public enum TriggerType {
        /**
         * registered event to be trigger on screen touch-down
         */
        DOWN,
        /**
         * registered event to be trigger on screen touch-up
         */
        UP,
        /**
         * default trigger timing
         */
        DEFAULT
    }
}
