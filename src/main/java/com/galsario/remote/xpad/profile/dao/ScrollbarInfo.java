/*
 * Describes a scrollbar widget with the same three extra fields as the scroll wheel, but reports
 * DeviceType.SCROLLBAR and uses its own skin names. Copying goes through the copy constructor,
 * which chains to WidgetInfo(WidgetInfo), and equality adds its fields only after the parent check
 * passes.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.Objects;

public class ScrollbarInfo extends WidgetInfo {

	public enum Orientation {
		VERTICAL,
		HORIZONTAL
	}

	public static final String BG_BLUE = "csg_scrollbar_blue";
	public static final String FG_DEFAUT = "csg_scrollbar_nub";
	public static final String BG_DEFAUT = "csg_scrollbar_gray";

	private static final long serialVersionUID = -1985774024224998456L;

	public Orientation eOrientation;
	public float mSensitivity;
	public int mWorkType;

	public ScrollbarInfo() {
		super();
	}

	/**
	 * The enum value and primitives are copied by value, so the copy shares no mutable state from
	 * these fields.
	 */
	public ScrollbarInfo(ScrollbarInfo info) {
		super(info);

		eOrientation = info.getOrientation();
		mSensitivity = info.getSensitivity();
		mWorkType = info.mWorkType;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SCROLLBAR;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScrollbarInfo))
			return false;
		if (!super.equals(o))
			return false;

		ScrollbarInfo odi = (ScrollbarInfo) o;
		// Comparing sensitivity with Float.compare instead of == keeps equals consistent with
		// hashCode for NaN and signed zero.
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
	public ScrollbarInfo copy() {
		return new ScrollbarInfo(this);
	}
}
