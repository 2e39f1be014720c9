/*
 * Abstract base holding the layout and look of an on-screen widget: name, title, gravity, four
 * margins, size, a system-info number, and four skin names for the up and down states. Every
 * setter returns getWidget(), which is this, so calls can be chained, although the result is typed
 * as WidgetInfo. Subclasses implement copy() through copy constructors that chain into
 * WidgetInfo(WidgetInfo), and they extend equals and hashCode by calling these first.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.Objects;

public abstract class WidgetInfo extends DeviceInfo {
	private static final long serialVersionUID = 3466641195462493220L;

	private String mName;
	private String mTitle;
	/**
	 * New instances start at LEFT_TOP, and the copy constructor overwrites this with the source's
	 * gravity.
	 */
	private LayoutGravity eGravity = LayoutGravity.LEFT_TOP;
	/**
	 * setPosition writes its x and y into the left and top margins, so a widget's position lives
	 * in these fields.
	 */
	private int nMarginLeft;
	private int nMarginTop;
	private int nMarginRight;
	private int nMarginBottom;
	private int nWidth;
	private int nHeight;
	private int mSystemInfo;

	/**
	 * The skin names stay null until set; equals uses Objects.equals, so two null names count as
	 * equal.
	 */
	private String mBackgroundUp;
	private String mForegroundUp;
	private String mBackgroundDown;
	private String mForegroundDown;

	public WidgetInfo() {
		super();
	}

	/**
	 * Values are read through the getters; the strings are shared with the source, which is
	 * harmless because Java strings are immutable.
	 */
	public WidgetInfo(WidgetInfo info) {
		super(info);
		this.mName = info.getName();
		this.mTitle = info.getTitle();
		this.mSystemInfo = info.getSystemInfo();
		this.eGravity = info.getGravity();
		this.nMarginLeft = info.getMarginLeft();
		this.nMarginTop = info.getMarginTop();
		this.nMarginBottom = info.getMarginBottom();
		this.nMarginRight = info.getMarginRight();
		this.mBackgroundDown = info.getBackgroundDown();
		this.mBackgroundUp = info.getBackgroundUp();
		this.mForegroundDown = info.getForegroundDown();
		this.mForegroundUp = info.getForegroundUp();
		this.nWidth = info.getWidth();
		this.nHeight = info.getHeight();
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also returns false for null.
		if (!(o instanceof WidgetInfo))
			return false;
		if (!super.equals(o))
			return false;
		WidgetInfo wi = (WidgetInfo) o;
		// Every field takes part here, although toString shows only the name and title.
		return nMarginLeft == wi.nMarginLeft &&
				nMarginTop == wi.nMarginTop &&
				nMarginRight == wi.nMarginRight &&
				nMarginBottom == wi.nMarginBottom &&
				nWidth == wi.nWidth &&
				nHeight == wi.nHeight &&
				mSystemInfo == wi.mSystemInfo &&
				Objects.equals(mName, wi.mName) &&
				Objects.equals(mTitle, wi.mTitle) &&
				eGravity == wi.eGravity &&
				Objects.equals(mBackgroundUp, wi.mBackgroundUp) &&
				Objects.equals(mBackgroundDown, wi.mBackgroundDown) &&
				Objects.equals(mForegroundUp, wi.mForegroundUp) &&
				Objects.equals(mForegroundDown, wi.mForegroundDown);
	}

	@Override
	public int hashCode() {
		// The hash covers exactly the fields that equals compares, so equal widgets hash equally.
		return Objects.hash(super.hashCode(), mName, mTitle, eGravity, nMarginLeft, nMarginTop, nMarginRight, nMarginBottom, nWidth, nHeight, mSystemInfo, mBackgroundUp, mBackgroundDown, mForegroundUp, mForegroundDown);
	}

	public String getBackgroundDown() {
		return mBackgroundDown;
	}

	public String getBackgroundUp() {
		return mBackgroundUp;
	}

	public String getForegroundDown() {
		return mForegroundDown;
	}

	public String getForegroundUp() {
		return mForegroundUp;
	}

	public LayoutGravity getGravity() {
		return eGravity;
	}

	public int getHeight() {
		return nHeight;
	}

	public int getMarginBottom() {
		return nMarginBottom;
	}

	public int getMarginLeft() {
		return nMarginLeft;
	}

	public int getMarginRight() {
		return nMarginRight;
	}

	public int getMarginTop() {
		return nMarginTop;
	}

	public String getName() {
		return mName;
	}

	public int getSystemInfo() {
		return mSystemInfo;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getWidth() {
		return nWidth;
	}

	public WidgetInfo setBackgroundDown(String bg) {
		mBackgroundDown = bg;
		return getWidget();
	}

	public WidgetInfo setBackgroundUp(String bg) {
		mBackgroundUp = bg;
		return getWidget();
	}

	public WidgetInfo setForegroundDown(String fg) {
		mForegroundDown = fg;
		return getWidget();
	}

	public WidgetInfo setForegroundUp(String fg) {
		mForegroundUp = fg;
		return getWidget();
	}

	public WidgetInfo setGravity(LayoutGravity gravity) {
		eGravity = gravity;
		return getWidget();
	}

	public WidgetInfo setHeight(int nHeight) {
		this.nHeight = nHeight;
		return getWidget();
	}

	/**
	 * The parameter order is left, right, top, bottom; for example, setLayout(10, 20, 30, 40)
	 * gives left 10, right 20, top 30 and bottom 40.
	 */
	public WidgetInfo setLayout(int left, int right, int top, int bottom) {
		this.nMarginLeft = left;
		this.nMarginRight = right;
		this.nMarginTop = top;
		this.nMarginBottom = bottom;
		return getWidget();
	}

	public WidgetInfo setMarginBottom(int nMarginBottom) {
		this.nMarginBottom = nMarginBottom;
		return getWidget();
	}

	public WidgetInfo setMarginLeft(int nMarginLeft) {
		this.nMarginLeft = nMarginLeft;
		return getWidget();
	}

	public WidgetInfo setMarginRight(int nMarginRight) {
		this.nMarginRight = nMarginRight;
		return getWidget();
	}

	public WidgetInfo setMarginTop(int nMarginTop) {
		this.nMarginTop = nMarginTop;
		return getWidget();
	}

	public WidgetInfo setName(String name) {
		mName = name;
		return getWidget();
	}

	/**
	 * Only the left and top margins change; the right and bottom margins keep their values.
	 */
	public WidgetInfo setPosition(int x, int y) {

		this.nMarginLeft = x;
		this.nMarginTop = y;
		return getWidget();
	}

	public WidgetInfo setSize(int w, int h) {

		this.nWidth = w;
		this.nHeight = h;
		return getWidget();
	}

	/**
	 * Makes the widget square: setSize(50) sets both width and height to 50.
	 */
	public WidgetInfo setSize(int rad) {

		setSize(rad, rad);
		return getWidget();
	}

	/**
	 * The foreground names come before the background names in the parameter list, which is the
	 * reverse of the order of the assignments below.
	 */
	public WidgetInfo setSkin(String fgUp, String fgDown, String bgUp, String bgDown) {
		mBackgroundUp = bgUp;
		mForegroundUp = fgUp;
		mBackgroundDown = bgDown;
		mForegroundDown = fgDown;
		return getWidget();
	}

	public WidgetInfo setSystemInfo(int mSystemInfo) {
		this.mSystemInfo = mSystemInfo;
		return getWidget();
	}

	public WidgetInfo setTitle(String title) {
		mTitle = title;
		return getWidget();
	}

	public WidgetInfo setWidth(int nWidth) {
		this.nWidth = nWidth;
		return getWidget();
	}

	@Override
	public String toString() {
		return "WidgetInfo{" +
				"mName='" + mName + '\'' +
				", mTitle='" + mTitle + '\'' +
				'}';
	}

	/**
	 * Each subclass returns a new instance of its own type through its copy constructor.
	 */
	public abstract WidgetInfo copy();

	/**
	 * This is final so that the setters' chaining always returns the same object.
	 */
	public final WidgetInfo getWidget() {
		return this;
	}
}
