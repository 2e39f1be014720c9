/*
 * Describes one feature entry: a code, an optional level value, a team id and two switches fixed
 * at construction, plus function numbers and roles that grow through chained add calls. Readers
 * ask whether a function or role is present, and isAvailable also counts a switched-on feature as
 * available.
 */
package com.galsario.remote.bean.feature;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

/** One named feature of the account (e.g. "business_team"): its state, team, functions and roles. */
public class FeatureItem {
    public enum Role { OWNER, ADMIN, MEMBER }

    private final Integer code;
    private final Integer value;
    private final long teamId;
    private final boolean enabled;
    private final boolean available;
    /**
     * Final but still mutable: addFunction keeps changing this set after construction, even while
     * the item sits in a FeatureSet, whose map copy holds this same object.
     */
    private final BitSet functions = new BitSet();
    private final Set<Role> roles = EnumSet.noneOf(Role.class);

    public FeatureItem(Integer code, Integer value, long teamId, boolean enabled, boolean available) {
        this.code = code;
        this.value = value;
        this.teamId = teamId;
        this.enabled = enabled;
        this.available = available;
    }

    /**
     * BitSet.set throws IndexOutOfBoundsException for a negative number, whereas hasFunction
     * simply answers false for one.
     */
    public FeatureItem addFunction(int function) {
        functions.set(function);
        return this;
    }

    public FeatureItem addRole(Role role) {
        roles.add(role);
        return this;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getValue() {
        return value;
    }

    public long getTeamId() {
        return teamId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Available means bought or offered, whether or not it is switched on. */
    public boolean isAvailable() {
        return available || enabled;
    }

    public boolean hasFunction(int function) {
        return function >= 0 && functions.get(function);
    }

    public boolean hasRole(Role role) {
        return roles.contains(role);
    }
}
