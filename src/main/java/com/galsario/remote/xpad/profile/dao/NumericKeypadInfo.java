package com.galsario.remote.xpad.profile.dao;

/**
 * A numeric keypad widget; it has only the common widget fields.
 */
public class NumericKeypadInfo extends WidgetInfo {
	private static final long serialVersionUID = 1L;

	public NumericKeypadInfo() {
		super();
	}

	public NumericKeypadInfo(NumericKeypadInfo info) {
		super(info);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.NUMERICKEYPAD;
	}

	@Override
	public NumericKeypadInfo copy() {
		return new NumericKeypadInfo(this);
	}
}
