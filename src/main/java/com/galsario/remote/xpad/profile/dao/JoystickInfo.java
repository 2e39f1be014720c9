package com.galsario.remote.xpad.profile.dao;

import java.util.Arrays;
import java.util.Objects;

/**
 * provide the data structure to build Joy-Stick
 */
public class JoystickInfo extends WidgetInfo {

    /**
     * predefined foreground image of the joystick nub
     */
    public final static String FG_DEFAULT = "csg_joystick_nub";
    /**
     * predefined background image of 4-key game-pad
     * with blue hint of dpad
     */
    public final static String BG_4W_BLUE = "csg_joystick_4way_base_blue";
    /**
     * predefined background image of 4-key game-pad.
     * with gray hint of dpad
     */
    public final static String BG_4W_DEFAULT = "csg_joystick_4way_base_gray";
    /**
     * predefined background image of 8-key game-pad
     * with blue hint of dpad
     */
    public final static String BG_8W_BLUE = "csg_joystick_8way_base_blue";
    /**
     * predefined background image of 8-key game-pad
     * with gray hint of dpad
     */
    public final static String BG_8W_DEFAULT = "csg_joystick_8way_base_gray";
    /**
     * Joystick widget. The radii set by setAppearance and setNubMotionRange are stored as given,
     * with no range or order checks.
     */
    private static final long                serialVersionUID = 4236476534857841993L;
    public EventCode[] eventCodes;
    public JoystickMode eMode;
    //!< the movable-range of the nub
    public float        nub_movable_max_radius;
    public float        nub_movable_min_radius;
    public float        touch_valid_radius;                        //!< used to determine the validity of user's touch down
    private float pad_radius;
    private float nub_radius;

    public JoystickInfo() {
    }

    /**
     * copy constructor
     *
     * @param info JoystickInfo instance to be copied
     */
    public JoystickInfo(JoystickInfo info) {
        super(info);
        eMode = info.getJoystickMode();
        // The mapping array is cloned, so replacing an element affects only this joystick.
        EventCode[] mapping = info.getJoystickMapping();
        eventCodes = mapping == null ? null : mapping.clone();
        pad_radius = info.getPadRadius();
        nub_radius = info.getNubRadius();
        nub_movable_max_radius = info.getNubMoveRadiusMax();
        nub_movable_min_radius = info.getNubMoveRadiusMin();
        touch_valid_radius = info.getTouchRadius();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JoystickInfo)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        JoystickInfo other = (JoystickInfo) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed floats used in hashCode.
        return Float.compare(pad_radius, other.pad_radius) == 0 && Float.compare(nub_radius,
                                                                                 other.nub_radius) == 0
                && Float.compare(nub_movable_min_radius,
                                 other.nub_movable_min_radius) == 0 && Float.compare(
                nub_movable_max_radius,
                other.nub_movable_max_radius) == 0
                && Float.compare(touch_valid_radius, other.touch_valid_radius) == 0
                && eMode == other.eMode && Objects.deepEquals(
                eventCodes,
                other.eventCodes);
    }

    @Override
    public DeviceInfo.DeviceType getDeviceType() {
        return DeviceInfo.DeviceType.JOYSTICK;
    }

    public EventCode[] getJoystickMapping() {
        return eventCodes;
    }

    public JoystickMode getJoystickMode() {
        return eMode;
    }

    public float getNubMoveRadiusMax() {
        return nub_movable_max_radius;
    }

    public float getNubMoveRadiusMin() {
        return nub_movable_min_radius;
    }

    public float getNubRadius() {
        return nub_radius;
    }

    public float getPadRadius() {
        return pad_radius;
    }

    /**
     * the valid touch area to touch down the joystick
     * it is for UI implementation to determine the validity of the user's touch.
     *
     * @return the valid touch area of the joystick
     */
    public float getTouchRadius() {
        return touch_valid_radius;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                            eMode,
                            Arrays.hashCode(eventCodes),
                            pad_radius,
                            nub_radius,
                            nub_movable_min_radius,
                            nub_movable_max_radius,
                            touch_valid_radius);
    }

    /**
     * a convenient method to set both the pad and nub radius at the same time.
     *
     * @param padRadius the radius of the pad
     * @param nubRadius the radius of the nub
     */
    public void setAppearance(float padRadius, float nubRadius) {
        setPadRadius(padRadius);
        setNubRadius(nubRadius);
    }

    /**
     * a convenient method to set the movable range of the joystick nub
     *
     * @param minRadius the inner radius of the movable-range of the nub
     * @param maxRadius the outer radius of the movable-range of the nub
     * @param valid     the radius of the valid touch area
     */
    public void setNubMotionRange(float minRadius, float maxRadius, float valid) {
        // minRadius is not checked against maxRadius. The caller must pass the inner radius first.
        nub_movable_min_radius = minRadius;
        nub_movable_max_radius = maxRadius;
        touch_valid_radius = valid;
    }

    public void setNubRadius(float nubRadius) {
        nub_radius = nubRadius;
    }

    public void setPadRadius(float padRadius) {
        pad_radius = padRadius;
    }

    @Override
    public JoystickInfo copy() {
        return new JoystickInfo(this);
    }

    public enum JoystickMode {
        P4,
        P8,
        P4TO8
    }

    /**
     * indicate the region that nub is located.
     */
    public enum Region {
        UNDEFINE,
        NORTH,
        NORTHEAST,
        EAST,
        SOUTHEAST,
        SOUTH,
        SOUTHWEST,
        WEST,
        NORTHWEST,
    }
}
