/*
 * Groups session-level constant sets into nested interfaces, each pairing its values with an
 * IntDef or StringDef annotation that lets lint flag values outside the set. The annotations have
 * source retention, so they leave nothing in the compiled classes and give no runtime checking.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionConstants {

    /**
     * Nine event type indexes, numbered 0 to 8 without gaps.
     */
    interface EventType {
        int EVENT_INDEX_0 = 0;
        int EVENT_INDEX_1 = 1;
        int EVENT_INDEX_2 = 2;
        int EVENT_INDEX_3 = 3;
        int EVENT_INDEX_4 = 4;
        int EVENT_INDEX_5 = 5;
        int EVENT_INDEX_6 = 6;
        int EVENT_INDEX_7 = 7;
        int EVENT_INDEX_8 = 8;

        /**
         * The list must match the constants above; a value left out here is flagged by lint where
         * the annotation is applied.
         */
        @IntDef(value = {
                EVENT_INDEX_0,
                EVENT_INDEX_1,
                EVENT_INDEX_2,
                EVENT_INDEX_3,
                EVENT_INDEX_4,
                EVENT_INDEX_5,
                EVENT_INDEX_6,
                EVENT_INDEX_7,
                EVENT_INDEX_8})
        @Retention(RetentionPolicy.SOURCE)
        @interface EventTypeDef {
        }
    }

    /**
     * Two orientation state indexes, 0 and 1.
     */
    interface OrientationState {
        int ORIENTATION_STATE_INDEX_0 = 0;
        int ORIENTATION_STATE_INDEX_1 = 1;

        @IntDef(value = {
                ORIENTATION_STATE_INDEX_0,
                ORIENTATION_STATE_INDEX_1})
        @Retention(RetentionPolicy.SOURCE)
        @interface OrientationStateDef {
        }
    }

    /**
     * Four priority levels numbered 0 to 3.
     */
    interface PriorityLevel {
        int PRIORITY_LEVEL_INDEX_0 = 0;
        int PRIORITY_LEVEL_INDEX_1 = 1;
        int PRIORITY_LEVEL_INDEX_2 = 2;
        int PRIORITY_LEVEL_INDEX_3 = 3;

        @IntDef(value = {
                PRIORITY_LEVEL_INDEX_0,
                PRIORITY_LEVEL_INDEX_1,
                PRIORITY_LEVEL_INDEX_2,
                PRIORITY_LEVEL_INDEX_3})
        @Retention(RetentionPolicy.SOURCE)
        @interface PriorityLevelDef {
        }
    }

    /**
     * Two visibility states, 0 and 1.
     */
    interface VisibilityState {
        int VISIBILITY_STATE_INDEX_0 = 0;
        int VISIBILITY_STATE_INDEX_1 = 1;

        @IntDef(value = {
                VISIBILITY_STATE_INDEX_0,
                VISIBILITY_STATE_INDEX_1})
        @Retention(RetentionPolicy.SOURCE)
        @interface VisibilityStateDef {
        }
    }

    /**
     * Two toggle states, 0 and 1.
     */
    interface ToggleState {
        int TOGGLE_STATE_INDEX_0 = 0;
        int TOGGLE_STATE_INDEX_1 = 1;

        @IntDef(value = {
                TOGGLE_STATE_INDEX_0,
                TOGGLE_STATE_INDEX_1})
        @Retention(RetentionPolicy.SOURCE)
        @interface ToggleStateDef {
        }
    }

    /**
     * Privilege actions are string keys rather than ints, so they are checked by StringDef and
     * must be compared by content with equals, not ==.
     */
    interface PrivilegeAction {
        String PRIVILEGE_ACTION_UPDATE_PRIVILEGE = "updatePrivilege";
        String PRIVILEGE_ACTION_UPDATE_AUTO_LOGIN = "updateAutoLogin";
        String PRIVILEGE_ACTION_REBOOT = "reboot";
        String PRIVILEGE_ACTION_SWITCH_USER = "switchUser";
        String PRIVILEGE_ACTION_ELEVATE_PRIVILEGE = "elevatePrivilege";

        /**
         * Adding an action needs both a new constant and an entry in this list, or lint rejects
         * the new value where the annotation is applied.
         */
        @StringDef(value = {
                PRIVILEGE_ACTION_UPDATE_PRIVILEGE,
                PRIVILEGE_ACTION_UPDATE_AUTO_LOGIN,
                PRIVILEGE_ACTION_REBOOT,
                PRIVILEGE_ACTION_SWITCH_USER,
                PRIVILEGE_ACTION_ELEVATE_PRIVILEGE})
        @Retention(RetentionPolicy.SOURCE)
        @interface PrivilegeActionDef {
        }
    }
}
