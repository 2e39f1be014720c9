package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * provide the minimal data structure to be a device
 */
public abstract class DeviceInfo implements Serializable {
    private static final long                        serialVersionUID = 4516071707098631440L;
    /**
     * Public and final: the policy is always changed in place and never replaced.
     */
    public   final       RepeatPolicy                mRepeat          = new RepeatPolicy();
    /**
     * the actions to be triggered by this device
     */
    private final        List<ActionInfo> mActionList      = new ArrayList<>();

    public DeviceInfo() {
    }

    /**
     * copy constructor
     *
     * @param info DeviceInfo instance to be copied
     */
    public DeviceInfo(DeviceInfo info) {
        // Repeat values are copied and actions are deep-copied, so editing the copy leaves the
        // source untouched.
        RepeatPolicy policy = info.getRepeatPolicy();
        setRepeatPolicy(policy.eMode, policy.nInitialDelay, policy.nRepeatDelay);
        mActionList.addAll(fromActionList(info.getActionList()));
    }

    public abstract DeviceType getDeviceType();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) o;
        return Objects.equals(mRepeat, other.mRepeat) && Objects.equals(mActionList, other.mActionList);
    }

    /**
     * create a deep copy of the actionList to avoid dirty modification
     *
     * @param list the target list to be the source
     * @return replicated copy of the input actioninfo list
     */
    protected List<ActionInfo> fromActionList(List<ActionInfo> list) {
        // Each action goes through ActionInfo's copy constructor. A null element throws
        // NullPointerException.
        final List<ActionInfo> actionList = new ArrayList<>(list.size());
        for (ActionInfo item : list) {
            actionList.add(new ActionInfo(item));
        }

        return actionList;
    }

    /**
     * query the action list associated with this device
     *
     * @return the action list associated with this device
     */
    public List<ActionInfo> getActionList() {
        // Returns the live list. Changes made through it change this device.
        return mActionList;
    }

    public RepeatPolicy getRepeatPolicy() {
        return mRepeat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRepeat, mActionList);
    }

    /**
     * set the action list to be triggered by this device
     *
     * @param actionList the action list to be registered
     */
    public void setActionList(List<ActionInfo> actionList) {
        // null leaves the current actions as they are. Elements are added by reference and stay
        // shared with the caller's list.
        if (null == actionList) return;
        mActionList.clear();
        mActionList.addAll(actionList);
    }

    /**
     * Values are stored without checks. Call RepeatPolicy.validate to enforce the repeat-delay
     * rule.
     */
    public void setRepeatPolicy(RepeatMode mode, int initialDelay, int repeatDelay) {
        mRepeat.eMode = mode;
        mRepeat.nInitialDelay = initialDelay;
        mRepeat.nRepeatDelay = repeatDelay;
    }

    public enum DeviceType {
        BUTTON,
        JOYSTICK,
        SCROLLBAR,
        SCROLLWHEEL,
        GESTURE,
        NUMERICKEYPAD,
        TRACKPOINT
    }

    /**
     * RepeatMode indicate that how a button-like widget will repeat the designated event.
     */
    public enum RepeatMode {
        NONE,  //!< No event repeat
        ALL,   //!< All events are repeated.
        DOWN   //!< Only press events are repeated.
    }

    public static class RepeatPolicy implements Serializable {
        private static final long serialVersionUID = 1L;

        public int nInitialDelay = 200;
        public int nRepeatDelay  = 50;
        public RepeatMode eMode = RepeatMode.NONE;

        public void update(RepeatPolicy policy) {
            nInitialDelay = policy.nInitialDelay;
            nRepeatDelay = policy.nRepeatDelay;
            eMode = policy.eMode;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RepeatPolicy)) {
                return false;
            }
            RepeatPolicy other = (RepeatPolicy) o;
            return nInitialDelay == other.nInitialDelay && nRepeatDelay == other.nRepeatDelay
                    && eMode == other.eMode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(nInitialDelay, nRepeatDelay, eMode);
        }

        public void validate() {
            // Every mode except NONE needs a non-zero repeat delay. A null mode throws
            // NullPointerException in the switch.
            switch (eMode) {
                case NONE:
                    break;
                case ALL:
                case DOWN:
                default:
                   if (nRepeatDelay == 0) {
                       throw new IllegalArgumentException("validation failed");
                   }
            }
        }
    }
}
