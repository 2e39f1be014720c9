/*
 * Describes a trackpoint widget that reuses all joystick settings and adds a private sensitivity
 * and a mode number, both with getters and setters. Copying, equality and hashing each run the
 * JoystickInfo version first and then cover the two added fields.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.Objects;

public class TrackPointInfo extends JoystickInfo {
	public static final String FG_DEFAUT = "csg_trackpoint_red";
	public static final String BG_DEFAUT = "csg_trackpoint_base";
	public static final String FG_BLUE = "csg_trackpoint_blue";

	private static final long serialVersionUID = 4236476534857841993L;

	private float mSensitivity;
	private int mTpmode;

	/**
	 * Sensitivity starts at 0.0f and the mode at 0, the Java defaults.
	 */
	public TrackPointInfo() {
	}

	public TrackPointInfo(TrackPointInfo info) {
		// The joystick fields are assigned again from info's getters after super(info) has run,
		// except the mapping, which keeps the clone made there.
		super(info);
		this.eMode = info.getJoystickMode();
		this.nub_movable_max_radius = info.getNubMoveRadiusMax();
		this.nub_movable_min_radius = info.getNubMoveRadiusMin();
		this.touch_valid_radius = info.getTouchRadius();
		// Only these last two assignments copy state that JoystickInfo does not already handle.
		this.mSensitivity = info.getSensitivity();
		this.mTpmode = info.getTpmode();
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.TRACKPOINT;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TrackPointInfo))
			return false;
		if (!super.equals(o))
			return false;
		TrackPointInfo tpi = (TrackPointInfo) o;
		// NaN sensitivities compare equal here, and 0.0f differs from -0.0f, matching the boxed
		// values hashed in hashCode.
		return java.lang.Float.compare(mSensitivity, tpi.mSensitivity) == 0 &&
				mTpmode == tpi.mTpmode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), mSensitivity, mTpmode);
	}

	public float getSensitivity() {
		return mSensitivity;
	}

	public int getTpmode() {
		return mTpmode;
	}

	@Override
	public TrackPointInfo copy() {
		return new TrackPointInfo(this);
	}

	/**
	 * Unlike the widget setters, these return void and cannot be chained.
	 */
	public void setSensitivity(float mSensitivity) {
		this.mSensitivity = mSensitivity;
	}

	public void setTpmode(int mTpmode) {
		this.mTpmode = mTpmode;
	}
}
