/*
 * Holds one action: an int region and an array of immutable events, each a code with two long data
 * values. Equality and hashing compare the region and the array contents element by element.
 * Copies get their own array but share the same Event objects.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class ActionInfo implements Serializable {

    private static final long serialVersionUID = -1956676730028335576L;
    private int     mRegion   = 0;
    private Event[] mEventList;

    public ActionInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActionInfo)) {
            return false;
        }
        ActionInfo other = (ActionInfo) o;
        return mRegion == other.mRegion && Objects.deepEquals(mEventList, other.mEventList);
    }

    /**
     * Turns a null array into an empty one, so callers and the copy constructor can loop without a
     * null check.
     */
    public Event[] getEvents() {
        if (mEventList == null) {
            mEventList = new Event[0];
        }
        return mEventList;
    }

    public int getRegion() {
        return mRegion;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the contents, which matches deepEquals in equals.
        return Objects.hash(mRegion,
                            Arrays.hashCode(mEventList));
    }

    public void setEventList(Event[] mEventList) {
        this.mEventList = mEventList;
    }

    public void setRegion(int mRegion) {
        this.mRegion = mRegion;
    }

    /**
     * A caller passing an array keeps a reference to the stored one, so later edits to that array
     * change this action.
     */
    public ActionInfo(int region, Event... events) {
        mRegion = region;
        mEventList = events;
    }

    /**
     * copy constructor
     *
     * @param src ActionInfo instance to be copied
     */
    public ActionInfo(ActionInfo src) {

        mRegion = src.getRegion();
        // The clone is shallow: the new array holds the same Event objects, whose fields are
        // final.
        mEventList = src.getEvents().clone();
    }

    public static class Event implements Serializable{

        private static final long serialVersionUID = 1L;
        public final EventCode eCode;
        public final long      data1;
        public final long      data2;

        public Event(EventCode code, long d1, long d2) {
            eCode = code;
            data1 = d1;
            data2 = d2;
        }

        /**
         * Shorthand for an event whose two data values are both zero.
         */
        public Event(EventCode code) {
            eCode = code;
            data1 = 0;
            data2 = 0;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Event)) {
                return false;
            }
            Event other = (Event) o;
            return data1 == other.data1 && data2 == other.data2 && eCode == other.eCode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(eCode, data1, data2);
        }
    }
}
