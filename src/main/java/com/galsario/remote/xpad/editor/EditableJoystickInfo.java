/*
 * Edits a joystick's four direction actions, one per region, each holding a single event.
 * setEventCodes and setPreset write codes into the action list in north, east, south, west order.
 * detectPreset reads the list back and returns the first preset whose codes match, falling back to
 * DPAD.
 */
package com.galsario.remote.xpad.editor;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.List;

public class EditableJoystickInfo extends JoystickInfo {
    private static final long SERIAL_VERSION_ID = 3502945160005769921L;

    /**
     * This order matches the order of each preset's codes, so codes[i] lands on REGIONS[i].
     */
    private final static JoystickInfo.Region REGIONS[] = {
            JoystickInfo.Region.NORTH,
            JoystickInfo.Region.EAST,
            JoystickInfo.Region.SOUTH,
            JoystickInfo.Region.WEST
    };

    public EditableJoystickInfo(JoystickInfo info) {
        super(info);
    }

    public JoystickInfo toJoystickInfo() {
        return this;
    }

    public JoystickPreset detectPreset() {
        final SparseArray<EventCode> current = new SparseArray<>();

        // Keys are region values, so a repeated region overwrites the earlier entry and shrinks
        // the map, which then fails every preset's length check.
        for (ActionInfo actionInfo : getActionList()) {
            current.put(actionInfo.getRegion(), actionInfo.getEvents()[0].eCode);
        }

        JoystickPreset target = JoystickPreset.DPAD;
        presetList:
        for (JoystickPreset preset : JoystickPreset.values()) {
            final EventCode[] codes = preset.codes;
            if (codes.length != current.size()) {
                continue;
            }

            // keyAt walks keys in ascending order, and the i-th code is compared with the code at
            // the i-th smallest region. For actions coded W, D, S, A, DPAD fails at i = 0 and WSAD
            // matches.
            for (int i = 0; i < current.size(); i++) {
                final int index = current.keyAt(i);
                if (codes[i] != current.get(index)) {
                    continue presetList;
                }
            }

            target = preset;
            break presetList;
        }

        return target;
    }

    public void setPreset(@NonNull JoystickPreset preset) {
        setEventCodes(preset.codes);
    }

    public void setEventCodes(final EventCode[] eventCodes) {
        // A null array or one shorter than four is ignored, leaving eventCodes and the actions as
        // they were.
        if (eventCodes == null || eventCodes.length < 4) {
            return;
        }

        this.eventCodes = eventCodes;

        final List<ActionInfo> actionList = getActionList();

        // A size mismatch rebuilds the list as four actions, each with a one-slot event array
        // holding null, which the loop below fills.
        if (actionList.size() != eventCodes.length) {
            actionList.clear();
            //initialize Actions
            for (Region r : REGIONS) {
                actionList.add(new ActionInfo(r.ordinal(), new ActionInfo.Event[]{null}));
            }
        }

        for (int i = 0; i < eventCodes.length; i++) {
            final ActionInfo actionInfo = actionList.get(i);
            // An event is replaced only when empty or carrying a different code. Going from WSAD
            // to WSQE replaces indexes 1 and 3 and keeps the other two Event objects.
            if (actionInfo.getEvents()[0] == null || actionInfo.getEvents()[0].eCode != eventCodes[i])
                actionInfo.getEvents()[0] = new ActionInfo.Event(eventCodes[i]);
        }
    }

    public void setJoystickMode(@Nullable JoystickMode joystickMode) {
        this.eMode = joystickMode;
    }

    public EditableJoystickInfo() {
    }

    enum JoystickPreset {
        DPAD(EventCode.KEYCODE_UP, EventCode.KEYCODE_RIGHT, EventCode.KEYCODE_DOWN, EventCode.KEYCODE_LEFT),
        WSAD(EventCode.KEYCODE_W, EventCode.KEYCODE_D, EventCode.KEYCODE_S, EventCode.KEYCODE_A),
        WSQE(EventCode.KEYCODE_W, EventCode.KEYCODE_E, EventCode.KEYCODE_S, EventCode.KEYCODE_Q),
        TGFH(EventCode.KEYCODE_T, EventCode.KEYCODE_H, EventCode.KEYCODE_G, EventCode.KEYCODE_F),
        IKJL(EventCode.KEYCODE_I, EventCode.KEYCODE_L, EventCode.KEYCODE_K, EventCode.KEYCODE_J),
        NUMPAD(EventCode.KEYCODE_NUMPAD_8, EventCode.KEYCODE_NUMPAD_6, EventCode.KEYCODE_NUMPAD_2, EventCode.KEYCODE_NUMPAD_4),
        ZQSD(EventCode.KEYCODE_Z, EventCode.KEYCODE_D, EventCode.KEYCODE_S, EventCode.KEYCODE_Q),
        ZQAE(EventCode.KEYCODE_Z, EventCode.KEYCODE_E, EventCode.KEYCODE_Q, EventCode.KEYCODE_A);

        public final EventCode[] codes;

        JoystickPreset(@NonNull EventCode... codes) {
            this.codes = codes;
        }
    }
}
