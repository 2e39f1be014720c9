/*
 * Describes a scroll-wheel widget by adding an orientation, a sensitivity and a work-type number
 * to the inherited widget fields. The copy constructor copies the parent fields through
 * super(info) and then copies these three. equals and hashCode check the parent's result first, so
 * fields at every level of the hierarchy take part.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.Objects;

public class ScrollWheelInfo extends WidgetInfo{

	public enum Orientation {
		VERTICAL,
		HORIZONTAL
	}

	public static final String BG_BLUE = "csg_scrollwheel_blue";
	public static final String FG_DEFAUT = "csg_scrollwheel_calibration";
	public static final String BG_DEFAUT = "csg_scrollwheel_gray";

	/**
	 * This is the same number ScrollbarInfo uses; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -1985774024224998456L;

	public Orientation eOrientation;
	public float mSensitivity;
	public int mWorkType;

	public ScrollWheelInfo() {
		super();
	}

	public ScrollWheelInfo(ScrollWheelInfo info) {
		super(info);

		eOrientation = info.getOrientation();
		mSensitivity = info.getSensitivity();
		mWorkType = info.mWorkType;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SCROLLWHEEL;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScrollWheelInfo))
			return false;
		if (!super.equals(o))
			return false;

		ScrollWheelInfo odi = (ScrollWheelInfo) o;
		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
		// the boxed Float that Objects.hash uses in hashCode.
		return java.lang.Float.compare(mSensitivity, odi.mSensitivity) == 0 &&
				mWorkType == odi.mWorkType &&
				eOrientation == odi.eOrientation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), eOrientation, mSensitivity, mWorkType);
	}

	public Orientation getOrientation() {
		return eOrientation;
	}

	public float getSensitivity() {
		return mSensitivity;
	}

	@Override
	public ScrollWheelInfo copy() {
		return new ScrollWheelInfo(this);
	}
}
