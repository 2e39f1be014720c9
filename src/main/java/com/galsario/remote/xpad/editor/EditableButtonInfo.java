/*
 * Wraps a ButtonInfo for editing as one action made of modifier codes plus a single primary event.
 * The ButtonInfo constructor splits that action's events into these parts. The setters change the
 * parts and the backgrounds, and applyEvents writes them back and swaps in the edit backgrounds.
 * applyEvents throws unless a primary event exists, either from setPrimaryEvent or from a
 * constructor that found events.
 */
package com.galsario.remote.xpad.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

public class EditableButtonInfo extends ButtonInfo {
    private static final long SERIAL_VERSION_ID = -3657105062199877538L;

    /**
     * EnumSet iterates in enum declaration order, so applyEvents emits modifiers in that order
     * whatever order they were added in, and a code set twice appears once.
     */
    private final EnumSet<EventCode> modifierCodes = EnumSet.noneOf(EventCode.class);

    /**
     * Has no initializer, so a value assigned while the superclass constructor runs is not reset
     * once it returns.
     */
    private ActionInfo actionInfo;

    private ActionInfo.Event primaryEvent;

    private String initialBackgroundDown;
    private String initialBackgroundUp;

    private String editBackgroundDown;
    private String editBackgroundUp;

    public EditableButtonInfo setPrimaryEvent(@NonNull ActionInfo.Event primaryEvent) {
        this.primaryEvent = primaryEvent;
        return this;
    }

    public EditableButtonInfo setForeground(@NonNull String value) {
        setForegroundDown(value);
        setForegroundUp(value);
        return this;
    }

    /**
     * Arguments are up then down. The pair is only stored here and takes effect in applyEvents.
     */
    public EditableButtonInfo setEditBackground(@Nullable String backgroundUp, @Nullable String backgroundDown) {
        this.editBackgroundDown = backgroundDown;
        this.editBackgroundUp = backgroundUp;
        return this;
    }

    /**
     * Within this class the initial pair is read only by equals and hashCode; applyEvents never
     * applies it.
     */
    public EditableButtonInfo setInitialBackground(@Nullable String backgroundUp, @Nullable String backgroundDown) {
        this.initialBackgroundDown = backgroundDown;
        this.initialBackgroundUp = backgroundUp;
        return this;
    }

    public EditableButtonInfo setModifier(@NonNull EventCode modifier, boolean on) {
        if (on) {
            modifierCodes.add(modifier);
        } else {
            modifierCodes.remove(modifier);
        }
        return this;
    }

    public boolean hasModifier(@NonNull EventCode modifier) {
        return modifierCodes.contains(modifier);
    }

    public ActionInfo.Event getPrimaryEvent() {
        return primaryEvent;
    }

    public ButtonInfo toButtonInfo() {
        return this;
    }

    /**
     * Keeps at most the first action of the given list. An empty list yields a blank ActionInfo,
     * and a longer one drops every action after index 0. The returned list is fixed-size with one
     * element.
     */
    @NonNull
    @Override
    protected List<ActionInfo> fromActionList(List<ActionInfo> actionList) {
        if (actionList.size() != 0) {
            actionInfo = new ActionInfo(actionList.get(0));
        } else {
            actionInfo = new ActionInfo();
        }
        return Arrays.asList(actionInfo);
    }

    public EditableButtonInfo applyEvents() {
        List<ActionInfo.Event> events = new ArrayList<>();

        for (EventCode modifierCode : modifierCodes) {
            events.add(new ActionInfo.Event(modifierCode, 0L, 0L));
        }

        // The check runs before any field is written, so a missing primary event throws with the
        // action and backgrounds unchanged.
        if (primaryEvent == null) {
            throw new IllegalArgumentException("primary event not set");
        }
        // The primary event goes last, which matches the constructor's parse: events [m1, m2, p]
        // read back as modifiers {m1, m2} and primary p.
        events.add(primaryEvent);

        actionInfo.setEventList(events.toArray(new ActionInfo.Event[0]));

        // Applies the edit backgrounds.
        setBackgroundDown(editBackgroundDown);
        setBackgroundUp(editBackgroundUp);

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditableButtonInfo)) return false;
        if (!super.equals(o)) return false;
        EditableButtonInfo that = (EditableButtonInfo) o;
        return Objects.equals(primaryEvent, that.primaryEvent) &&
                Objects.equals(actionInfo, that.actionInfo) &&
                Objects.equals(modifierCodes, that.modifierCodes) &&
                Objects.equals(initialBackgroundDown, that.initialBackgroundDown) &&
                Objects.equals(initialBackgroundUp, that.initialBackgroundUp) &&
                Objects.equals(editBackgroundDown, that.editBackgroundDown) &&
                Objects.equals(editBackgroundUp, that.editBackgroundUp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), primaryEvent, actionInfo, modifierCodes, initialBackgroundDown, initialBackgroundUp, editBackgroundDown, editBackgroundUp);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EditableButtonInfo{");
        sb.append(", WidgetInfo='").append(super.toString()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public EditableButtonInfo() {
        super();
        this.setActionList(Arrays.asList(actionInfo = new ActionInfo()));
    }

    public EditableButtonInfo(ButtonInfo info) {
        super(info);

        // actionInfo is not assigned in this constructor, so the events parsed here come from
        // whatever value it holds when super returns.
        ActionInfo.Event[] events = actionInfo.getEvents();

        // A null or empty array leaves primaryEvent null and no modifiers, so applyEvents throws
        // until setPrimaryEvent is called.
        if (events != null && events.length > 0) {
            // the last event is the primary event, the ones before it are modifiers
            primaryEvent = events[events.length - 1];
            for (int i = 0; i < events.length - 1; i++) {
                modifierCodes.add(events[i].eCode);
            }
        }

        initialBackgroundDown = getBackgroundDown();
        initialBackgroundUp = getBackgroundUp();

        editBackgroundDown = getBackgroundDown();
        editBackgroundUp = getBackgroundUp();
    }

}
