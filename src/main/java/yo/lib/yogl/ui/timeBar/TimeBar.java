/*
 * A horizontal time bar control that maps the local time of a Moment to x coordinates and back,
 * and hosts time, weather and temperature layers plus a cursor inside a content container. Touch
 * taps, horizontal drags and DPAD left/right keys move the moment, snapping it to live whenever
 * the target falls at or before the current local time. Layout stacks the layers and sizes a today
 * skin, an optional tomorrow skin with a dashed midnight separator, and a "limited forecast"
 * button. Listeners are attached in doStageAdded and detached in doStageRemoved, and a one-minute
 * timer refreshes the cursor and layers.
 */
package yo.lib.yogl.ui.timeBar;

import android.view.KeyEvent;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.KeyInputEvent;
import app.display.Point2;
import app.display.Quad;
import app.display.TexturedQuad;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import app.ui.box.NineSliceImage;
import lib.ui.control.Button;
import app.ui.control.Control;
import app.ui.control.Skin;
import app.runtime.ui.control.SkinLayer;
import app.ui.control.UiManager;
import app.runtime.ui.texture.TextureAtlas;

import app2.ThreadSession;

import rs.lib.time.DateChangeMonitor;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.YoUiScheme;

/**
 * Holds the moment, the drag state and the view geometry, which getXForTime and getTimeForX read
 * on every touch, key press and layout pass.
 */
public class TimeBar extends Control {
	/**
	 * doLayout declares its own local gap of 2*scale and does not read this field.
	 */
	public float gap = 8f;
	/**
	 * Horizontal inset on each side, so width minus twice this value is the span that all
	 * time-to-x conversions spread hours over.
	 */
	public float sideMargin = 50;
	private Location myLocation;
	private MomentModel myMomentModel;
	private Moment myMoment;
	private DateChangeMonitor myDateChangeMonitor;
	private SkinLayer myTodaySkin;
	private SkinLayer mySeparatorSkin;
	private SkinLayer myTomorrowSkin;
	private Button myLimitedButton;
	/**
	 * Set once horizontal motion passes the touch slop; reset when a touch begins and when it
	 * ends.
	 */
	private boolean myIsDragged = false;
	/**
	 * Set when vertical motion passes the slop before any horizontal drag starts, which blocks a
	 * horizontal drag for the rest of that touch.
	 */
	private boolean myIsVerticalDragged = false;
	/**
	 * Local time under the finger; onMove adds the converted horizontal offset to it.
	 */
	private long myDragStartLocalMs;

	/**
	 * Local current time captured when a touch begins, used as the lower bound for drag and tap
	 * targets.
	 */
	private long myCurrentTime;

	private Timer myLiveMinuteTimer;

	/**
	 * -1 means no light index has been set yet; setLight compares its int argument with this
	 * float.
	 */
	private float myLight = -1;
	public Signal onDragFinish;

	private Point2 myDragStartPoint;

	/**
	 * -1 disables the limit; otherwise doLayout shows the limited button once the moment is this
	 * many days or more ahead of now.
	 */
	private int myLimitedDayCount = -1;

	/**
	 * Tracks whether onKey is registered on the stage key dispatcher, so it is added and removed
	 * only once each.
	 */
	private boolean myIsFocusKeyListened = false;

	/**
	 * 15h took by default
	 */
	private float myMinimalHoursToFillScreen = 15f;

	private boolean myIsTomorrowVisible = false;

	/**
	 * Set in doLayout to 12*scale, so it stays 0 until the first layout pass.
	 */
	private float myTomorrowGapWidth;

	private DisplayObject myMidnightSeparator;
	private DisplayContainer myContentContainer;
	private DisplayContainer myContent;
	private DisplayObject mySkin;

	/**
	 * Builds the content tree and the layers, then starts touch handling; the tick listener is
	 * added before validateMinuteTimer can start the timer.
	 */
	public TimeBar(Location location, MomentModel momentModel) {
		super();

		name = "TimeBar";
		supportsRtl = true;

		myLocation = location;
		myMomentModel = momentModel;

		myMoment = new Moment();
		setInteractive(true);
		setFocusable(true);

		myLiveMinuteTimer = new Timer(60000);
		myLiveMinuteTimer.dispatcher.add(onMinuteTick);

		myContentContainer = new DisplayContainer();
		myContent = new DisplayContainer();
		myContentContainer.addChild(myContent);

		addChild(myContentContainer);

		myTimeLayer = new TimeLayer(this);
		myContent.addChild(myTimeLayer);
		myWeatherLayer = new WeatherLayer(this);
		myContent.addChild(myWeatherLayer);
		myTemperatureLayer = new TemperatureLayer(this);
		myContent.addChild(myTemperatureLayer);
		myCursor = new TimeBarCursor(this);
		myContent.addChild(myCursor);

		startTouchListening();

		// Starts the minute timer only if the new moment is live.
		validateMinuteTimer();

		// onTouchEnd dispatches this signal, so it has to exist before any touch event arrives.
		onDragFinish = new Signal();
	}

	/**
	 * Reads the stage scale, so it is only called once the control is on a stage, which is the
	 * case when doLayout runs.
	 */
	private Button createLimitedButton() {
		float s = stage.getKeyHandler().scale;
		Button b = new Button();
		b.setEnabled(false);
		b.name = "yo-transparent-button";
		String text = RsLocale.translate("Weather forecast is limited");
		b.getLabel().setText(text);
		TextureAtlas atlas = ThreadSession.current().worker;
		TexturedQuad icon = new TexturedQuad(atlas.getRegion("lock"));
		icon.setAlpha(0.2f);
		b.setIcon(icon);
		b.setGap(5 * s);
		b.setIconAlign(Button.ICON_LEFT);
		return b;
	}

	/**
	 * Draws five white dashes stacked down the current height: each slot is height/5, with a dash
	 * of 2/3 and a gap of 1/3 of it, starting half a gap down. For height 75 the slot is 15, the
	 * dash 10 and the gap 5, so dashes start at y 2, 17, 32, 47 and 62.
	 */
	private DisplayObject createMidnightSeparator () {
		DisplayContainer container = new DisplayContainer();
		float s = stage.getKeyHandler().scale;
		float separatorWidth = 2.5f * s;
		float cont_height = getHeight();
		float separatorHeight = cont_height / 5;
		int segment = (int)(separatorHeight * 2/3);
		int gap = (int)(separatorHeight * 1/3);
		int y = gap/2;
		for (int i=0; i<5; ++i) {
			Quad seg = new Quad();
			seg.setWidth(separatorWidth);
			seg.setHeight(segment);
			seg.setColor(0xffffff);
			seg.setY(y);
			y += segment+gap;
			container.addChild(seg);
		}
		// The pivot sits at the bottom centre, so setY(getHeight()) puts the bottom of the dashes
		// on the control's bottom edge.
		container.setPivotX(separatorWidth/2);
		container.setPivotY(cont_height);
		return container;
	}

	/**
	 * Returns pixels per hour. With 700 px width and a 50 px margin the span is 600, so a day
	 * other than today gives 25 px/h. Today at 10:00 leaves 14 hours, which is raised to the
	 * 15-hour minimum, giving 40 px/h; at 06:00, 18 hours remain, giving about 33.3 px/h.
	 */
	private float findDayHourToXFactor () {
		float dayW = 0;
		if (!myMoment.isToday()) {
			return (getWidth()-2*sideMargin)/24;
		}
		float h = TimeUtil.getHours(TimeUtil.getLocalNow(myMoment.getTimeZone()));
		float hours = myMinimalHoursToFillScreen;
		if (24-h > hours) {
			hours = 24-h;
		}
		dayW = (getWidth()-2*sideMargin) / hours;
		return dayW;
	}

	/**
	 * Tomorrow always spreads a full 24 hours across the span.
	 */
	private float findTomorrowHourToXFactor () {
		float dayW = 0;
		dayW = (getWidth()-2*sideMargin) / 24f;
		return dayW;
	}

	/**
	 * A first press steps back 30 minutes and a repeat steps back 60. If the result is still after
	 * now it is applied; a first press while already live moves focus to the previous control; any
	 * other case snaps to live.
	 */
	private void onLeft (KeyInputEvent e) {
		long startMs = TimeUtil.getLocalNow(myMoment.getTimeZone());
		
		long delta;
		if (e.getKeyEvent().getRepeatCount() == 0) {
			delta = KEY_PRESS_DELTA_MS;
		}
		else {
			delta = KEY_SCROLL_DELTA_MS;
		}

		long ms = myMoment.getLocalTimeMs()-delta;
		if (ms > startMs) {
			myMoment.setLocalTimeMs(ms);
		}
		else if (myMoment.isLive() && e.getKeyEvent().getRepeatCount() == 0) {
			// pass focus
			stage.getKeyHandler().getFocusManager().focusPrevious();
		}
		else {
			myMoment.setLive();
		}
	}

	/**
	 * Converts horizontal finger movement into a time offset from the moment the drag started,
	 * flipping the sign for right-to-left layouts.
	 */
	private void onMove (TouchInputEvent e) {
		boolean isRTL = supportsRtl && RsLocale.ourRightToLeft;
		Point2 p = new Point2(e.getX(), e.getY());
		DisplayUtil.globalToLocal(this, p, p);
		if (myDragStartPoint == null) return;
		float dx = p.x - myDragStartPoint.x;
		float dy = p.y - myDragStartPoint.y;
		if (!myIsDragged && Math.abs(dy) > DeviceConfig.touchSlop) {
			myIsVerticalDragged = true;
		}
		float w = getWidth();
		float side = sideMargin;
		if (!myIsDragged && !myIsVerticalDragged && Math.abs(dx) > DeviceConfig.touchSlop) {
			// we started to drag
			myIsDragged = true;
			// Resets the start time to the point where the drag actually begins, so movement
			// within the slop does not make the moment jump.
			myDragStartLocalMs = getTimeForX(p.x);
		}

		if (!myIsDragged) return;

		// Divides px/h by 3,600,000 to get px/ms; at 40 px/h a dx of 20 px gives 0.5 h, which is
		// 1,800,000 ms.
		float dayW = findDayHourToXFactor()/3600000f;
		float ms = (isRTL ? -dx : dx)/dayW;
		long t = myDragStartLocalMs + (long)ms;

		if (t > myCurrentTime) {
			getMoment().setLocalTimeMs(t);
		}
		else {
			// can not go before now
			getMoment().setLive();
		}
		getMoment().apply();
	}

	/**
	 * Steps forward 30 minutes, or 60 on repeat, with no upper bound.
	 */
	private void onRight (KeyInputEvent e) {
		long delta;
		if (e.getKeyEvent().getRepeatCount() == 0) {
			delta = KEY_PRESS_DELTA_MS;
		}
		else {
			delta = KEY_SCROLL_DELTA_MS;
		}
		myMoment.setLocalTimeMs(myMoment.getLocalTimeMs() + delta);
	}

	/**
	 * Resets the drag flags, stores the start point in local coordinates and captures now together
	 * with the time under the finger.
	 */
	private void onTouchBegan (TouchInputEvent e) {
		boolean isRTL = supportsRtl && RsLocale.ourRightToLeft;
		myIsDragged = false;
		myIsVerticalDragged = false;
		Point2 p = new Point2(e.getX(), e.getY());
		DisplayUtil.globalToLocal(this, p, p);
		myDragStartPoint = p;
		myCurrentTime = TimeUtil.getLocalNow(getMoment().getTimeZone());
		myDragStartLocalMs = getTimeForX(myDragStartPoint.x);
	}

	/**
	 * A touch with no drag in either direction jumps to the touched time, offset by any small
	 * movement at a full-day scale: with a 600 px span, 25 px gives 25/600 of 86,400,000 ms, which
	 * is one hour. Every end that follows a recorded start dispatches onDragFinish.
	 */
	private void onTouchEnd (TouchInputEvent e) {
		boolean isRTL = supportsRtl && RsLocale.ourRightToLeft;
		float direction = isRTL ? -1 : 1;
		if (myDragStartPoint == null) return;
		Point2 p = new Point2(e.getX(), e.getY());
		DisplayUtil.globalToLocal(this, p, p);
		if (!myIsDragged && !myIsVerticalDragged) {
			// just a touch
			float dayW = getWidth()-2*sideMargin;
			float dx = direction*(p.x - myDragStartPoint.x);
			float ms = dx/dayW * 24*60*60*1000f;
			long t = myDragStartLocalMs + (long)ms;
			if (t > myCurrentTime) {
				getMoment().setLocalTimeMs(t);
			}
			else {
				// can not go before now
				getMoment().setLive();
			}
			getMoment().apply();
		}
		myIsDragged = false;
		myIsVerticalDragged = false;
		myDragStartPoint = null;
		onDragFinish.dispatch(null);
	}

	/**
	 * Needs a stage for the scheme. Time text turns white and fully opaque while focus is inside
	 * this control; otherwise it uses the scheme's minor color and alpha.
	 */
	private void updateColor () {
		if (stage == null) return;
		UiManager m = stage.getKeyHandler();
		int minorColor = m.getIntProperty(YoUiScheme.MINOR_COLOR);
		float alpha = m.getFloatProperty("alpha");
		myTemperatureLayer.setColor(minorColor);
		myTemperatureLayer.setAlpha(alpha);
		myWeatherLayer.setColor(0xffffff);
		myWeatherLayer.setAlpha(alpha);
		DisplayObject timeCont = myTimeLayer.getTxtContainer();
		timeCont.setColor(!isFocusPartOfMe() ? minorColor : 0xffffff);
		timeCont.setAlpha(isFocusPartOfMe() ? 1 : alpha);
		if (myMidnightSeparator != null) {
			myMidnightSeparator.setColor(minorColor);
			myMidnightSeparator.setAlpha(alpha);
		}
	}

	/**
	 * Places the cursor at the floored x of the moment, mirrored for right-to-left layouts, and
	 * one scaled pixel above the vertical centre of the time layer. It needs a stage because it
	 * reads the scale.
	 */
	private void updateCursor () {
		float s = stage.getKeyHandler().scale;
		myCursor.setLive(myMoment.isLive());
		myCursor.validate();
		float localX = getXForTime(myMoment.getLocalTimeMs());
		float cx = rtl((float)Math.floor(localX));
		float cy = (float)Math.floor(myTimeLayer.getY() + myTimeLayer.getHeight()/2) - s*1;
		myCursor.setX(cx);
		myCursor.setY(cy);
	}

	private void updateFocusKeyListener() {
		if (stage == null) return;
		boolean isFocusWeatherBar = isFocusPartOfMe();
		// Acts only on a change, so onKey is never added twice.
		if (myIsFocusKeyListened == isFocusWeatherBar) return;

		myIsFocusKeyListened = isFocusWeatherBar;
		if (isFocusWeatherBar) {
			stage.keyDispatcher.add(onKey);
		}
		else {
			stage.keyDispatcher.removeListener(onKey);
		}
	}

	private void validateMinuteTimer() {
		if (myMoment.isLive()) {
			myLiveMinuteTimer.start();
		}
		else {
			myLiveMinuteTimer.stop();
		}
	}

	/**
	 * Refreshes key listening, the time text and the colors after focus moves.
	 */
	public void afterCursorFocused (boolean focusPartOfMe) {
		updateFocusKeyListener();
		myTimeLayer.invalidate();
		updateColor();
	}
	
	/**
	 * Handles only down and multiple actions of DPAD left and right, marks them handled and lets
	 * every other key pass through.
	 */
	private EventListener onKey = new EventListener() {
		public void onEvent (Event event) {
			KeyInputEvent e = (KeyInputEvent)event;
			int code = e.getKeyEvent().getKeyCode();
			int type = e.getKeyEvent().getAction();
			if (type == KeyEvent.ACTION_DOWN || type == KeyEvent.ACTION_MULTIPLE) {
				if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
					onLeft(e);
					e.handled = true;
				}
				else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
					onRight(e);
					e.handled = true;
				}
			}
		}
	};

	/**
	 * Detaches the tick listener before stopping the timer; stage listeners are released in
	 * doStageRemoved instead.
	 */
	@Override
	protected void doDispose () {
		myCursor.dispose();
		myCursor = null;

		myLiveMinuteTimer.dispatcher.removeListener(onMinuteTick);
		myLiveMinuteTimer.stop();
		myLiveMinuteTimer = null;

		stopTouchListening();
		myMoment = null;
		myLocation = null;
	}

	/**
	 * Creates three skin layers, each inserted at index 0 ahead of the existing children, so the
	 * content begins with the separator skin, then the tomorrow skin, then the today skin, all
	 * before the layers.
	 */
	@Override
	protected void doInit () {
		super.doInit();
		UiManager u = stage.getKeyHandler();
		Skin s = u.rootControl;

		NineSliceImage ss;
		Quad quad;
		SkinLayer layer;

		quad = new Quad();
		ss = new NineSliceImage(s.titleStyle);
		// Only the today image has these three corners recreated.
		ss.recreateTopLeft();
		ss.recreateTopRight();
		ss.recreateBottomLeft();
		layer = new SkinLayer(ss);
		layer.setAlphaProperty("backgroundAlpha");
		layer.setColorProperty("backgroundColor");
		layer.name = "skin";
		myTodaySkin = layer;
		myContent.addChildAt(myTodaySkin, 0);

		quad = new Quad();
		ss = new NineSliceImage(s.titleStyle);
		layer = new SkinLayer(ss);
		layer.setAlphaProperty("backgroundAlpha");
		layer.setColorProperty("backgroundColor");
		layer.name = "skin";
		myTomorrowSkin = layer;

		myContent.addChildAt(myTomorrowSkin, 0);

		quad = new Quad();

		layer = new SkinLayer(quad);
		layer.setAlphaProperty(YoUiScheme.DARK_BACKGROUND_ALPHA);
		layer.setColorProperty(YoUiScheme.DARK_BACKGROUND_COLOR);
		
		layer.name = "skin";
		mySeparatorSkin = layer;

		myContent.addChildAt(mySeparatorSkin, 0);
	}

	/**
	 * The tomorrow gap is recomputed from the scale before the early return, so the time
	 * conversions see the current value even when no relayout happens.
	 */
	@Override
	protected void doLayout () {
		super.doLayout();
		float s = stage.getKeyHandler().scale;
		myTomorrowGapWidth = 12*s;
		
		// The rest runs only when everything or the size is invalid.
		if (!(myIsAllInvalid || myIsSizeInvalid)) {
			return;
		}
		if (mySkin != null) {
			DisplayUtil.setSize(mySkin, getWidth(), getHeight());
		}

		float gap = 2*s;
		boolean showGapAppForceFlag = DeviceConfig.forceGapApp;
		myWeatherLayer.setWidth(getWidth());
		myWeatherLayer.validate();
		myWeatherLayer.setX(0);
		myWeatherLayer.setY((float)Math.floor(gap));

		myTimeLayer.setWidth(getWidth());
		myTimeLayer.validate();
		myTimeLayer.setX(0);
		myTimeLayer.setY((float)Math.floor(getHeight()-myTimeLayer.getHeight()));

		myTemperatureLayer.setWidth(getWidth());
		myTemperatureLayer.apply();
		myTemperatureLayer.setX(0);
		// Sits the temperature layer directly above the time layer, overlapping it by the small
		// gap.
		myTemperatureLayer.setY((float)Math.floor(myTimeLayer.getY() - myTemperatureLayer.getHeight() + gap));

		// Here now holds the moment's local time and todayStart holds the local current time.
		long now = myMoment.getLocalTimeMs();
		long todayStart = TimeUtil.getLocalNow(myMoment.getTimeZone());
		boolean limited = myLimitedDayCount != -1 && TimeUtil.getDayDelta(now, todayStart) >= myLimitedDayCount;
		int dayWidth = (int)getWidth();
		mySeparatorSkin.setVisible(false);
		myTomorrowSkin.setVisible(myMoment.isToday() && myIsTomorrowVisible);
		// When viewing today with tomorrow shown, the midnight x comes from getXForTime. At width
		// 700, margin 50, scale 1 and 10:00, that x is 50+560+100+12=722, so the today skin is 660
		// wide, the separator centre sits at 666 and the tomorrow skin starts at 672.
		if (myMoment.isToday() && myIsTomorrowVisible) {
			if (myMidnightSeparator == null) {
				myMidnightSeparator = createMidnightSeparator();
				myContent.addChild(myMidnightSeparator);
			}

			// The separator is created and positioned, but it stays hidden.
			myMidnightSeparator.setVisible(false);

			long tomorrowMoment = TimeUtil.getDayStart(todayStart) + TimeUtil.DAY_MS;
			float x = getXForTime(tomorrowMoment);

			dayWidth = (int)(x - sideMargin - myTomorrowGapWidth);
			myMidnightSeparator.setX(x - sideMargin - myTomorrowGapWidth/2);
			myMidnightSeparator.setY(getHeight());

			mySeparatorSkin.setX(0);
			DisplayUtil.setSize(mySeparatorSkin, getWidth(), getHeight());

			// The tomorrow skin is shown only when its left edge lies inside the control.
			myTomorrowSkin.setVisible(x-sideMargin < getWidth());

			int tomorrowX = (int)(x - sideMargin);
			myTomorrowSkin.setX(tomorrowX);
			float tomorrowY = 4*s;
			myTomorrowSkin.setY(tomorrowY);
			// Extends 32 scaled pixels past the right edge.
			float tomorrowWidth = getWidth()-tomorrowX + 32*s;
			DisplayUtil.setSize(myTomorrowSkin, tomorrowWidth, getHeight()-tomorrowY);
		}
		else if (myMidnightSeparator != null) {
			myMidnightSeparator.setVisible(false);
		}

		DisplayUtil.setSize(myTodaySkin, dayWidth, getHeight());

		if (limited) {
			if (myLimitedButton == null) {
				myLimitedButton = createLimitedButton();
				addChild(myLimitedButton);
			}
			myLimitedButton.validate();
			myLimitedButton.setX(getWidth()/2 - myLimitedButton.getWidth()/2);

			// Centred vertically at half the temperature layer's bottom edge and centred
			// horizontally.
			float cy = (myTemperatureLayer.getY() + myTemperatureLayer.getHeight())/2;
			myLimitedButton.setY(cy - myLimitedButton.getHeight()/2);
		}
		if (myLimitedButton != null) {
			myLimitedButton.setVisible(limited);
		}

		updateCursor();
	}

	/**
	 * Every subscription made here has a matching removal in doStageRemoved; a new date-change
	 * monitor is created on each attach.
	 */
	@Override
	protected void doStageAdded () {
		super.doStageAdded();
		UiManager u = stage.getKeyHandler();
		u.changeEvent.add(onSchemeChange);

		myDateChangeMonitor = new DateChangeMonitor(myMoment);
		myDateChangeMonitor.onChange.add(onDateChange);
		myMoment.onChange.add(onMomentChange);
		myLocation.onChange.add(onLocationChange);

		// The debug GMT listener is registered only while debug logging is enabled, and removed
		// under the same check.
		if (AppLog.debugEnabled) {
			TimeUtil.onDebugGmtChange.add(onDebugGmtChange);
		}

		updateFocusKeyListener();
		updateColor();
	}

	/**
	 * Removes onKey only if it was registered, and disposes the date monitor created on attach.
	 */
	@Override
	protected void doStageRemoved () {
		stage.getKeyHandler().changeEvent.removeListener(onSchemeChange);
		if (myIsFocusKeyListened) {
			stage.keyDispatcher.removeListener(onKey);
			myIsFocusKeyListened = false;
		}
		myDateChangeMonitor.onChange.removeListener(onDateChange);
		myDateChangeMonitor.dispose();
		myDateChangeMonitor = null;
		myMoment.onChange.removeListener(onMomentChange);
		if (AppLog.debugEnabled) {
			TimeUtil.onDebugGmtChange.removeListener(onDebugGmtChange);
		}
		myLocation.onChange.removeListener(onLocationChange);
		super.doStageRemoved();
	}

	public TimeBarCursor getCursor () {
		return myCursor;
	}

	/**
	 * In current view
	 */
	public float getDayWidth() {
		// Returns the pixel width of today's part. For a day other than today, or early enough
		// that the remaining hours reach the minimum, it is the full span; otherwise it scales
		// down, so a 600 px span at 10:00 with a 15-hour minimum gives 600*14/15 = 560.
		Moment moment = getMoment();
		int dayWidth = 0;
		if (!moment.isToday()) {
			dayWidth = (int)(getWidth()-2*sideMargin);
		}
		else {
			float hours = TimeUtil.getHours(TimeUtil.getLocalNow(moment.getTimeZone()));
			if (hours < 24f - myMinimalHoursToFillScreen) {
				dayWidth = (int)(getWidth()-2*sideMargin);
			}
			else {
				dayWidth = (int)((getWidth()-2*sideMargin)*(24-hours)/myMinimalHoursToFillScreen);
			}
		}
		return dayWidth;
	}

	public int getLimitedDayCount() {
		return myLimitedDayCount;
	}

	public Location getLocation() {
		return myLocation;
	}

	public float getMinimalHoursToFillScreen() {
		return myMinimalHoursToFillScreen;
	}

	public Moment getMoment() {
		return myMoment;
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}

	public TemperatureLayer getTemperatureLayer() {
		return myTemperatureLayer;
	}

	/**
	 * Converts an x coordinate to local ms using the same layout cases as getXForTime. Today's
	 * span starts at now rather than at midnight. After the minimum threshold, with tomorrow
	 * hidden, today is right-aligned: at width 700, margin 50 and 10:00, todayStart is 90, so x
	 * 130 maps to now plus one hour.
	 */
	public long getTimeForX (float pointX) {
		Moment moment = getMoment();
		long dayStartLt = TimeUtil.getLocalNow(moment.getTimeZone());
		long startLt = moment.getLocalDayStart();
		float dayWidth = getDayWidth();
		if (!moment.isToday()) {
			return (long)(startLt + (pointX - sideMargin)*8.64E07F/dayWidth);
		}
		else {
			float hours = TimeUtil.getHours(dayStartLt);
			if (hours < 24f - myMinimalHoursToFillScreen) {
				return (long)(dayStartLt + (24-hours)*(pointX - sideMargin)/dayWidth*3.6E06F);
			}
			else {
				float hourWidth = (getWidth()-2*sideMargin)/myMinimalHoursToFillScreen;
				float todayStart = sideMargin;
				if (!myIsTomorrowVisible) {
					todayStart = getWidth() - sideMargin - (24 - hours)*hourWidth;
				}
				float todayW = (24 - hours) * hourWidth;
				float todayEnd = todayStart + todayW;
				float tomorrowStart = todayEnd + 2*sideMargin + myTomorrowGapWidth;

				if (pointX < todayEnd || !myIsTomorrowVisible) {
					// today
					return (long)(dayStartLt + (pointX - todayStart)*3.6E06F/hourWidth);

				}
				else if (pointX < tomorrowStart) {
					// gap place . let's round it as tomorrow
					return startLt + TimeUtil.DAY_MS;
				}
				else {
					// tomrrow
					return (long)(startLt + (24 + (pointX - tomorrowStart) / findTomorrowHourToXFactor())*3.6E06F);
				}
			}
		}
	}

	public TimeLayer getTimeLayer() {
		return myTimeLayer;
	}
	public WeatherLayer getWeatherLayer() {
		return myWeatherLayer;
	}

	/**
	 * Find X coordinate of a local moment in current view
	 */
	public float getXForTime(long l) {
		// For a day other than today, x is the fraction of 24 hours since the moment's local day
		// start. For today, x is measured from the current time, so now sits at the left edge of
		// today's span.
		Moment moment = getMoment();
		float x = 0;
		if (!moment.isToday()) {
			float rel = (
				(l -
					moment.getLocalDayStart())/3600000f/24
			);
			x = sideMargin + (getWidth()-2*sideMargin)*rel;
		}
		else {
			long dayStartLt = TimeUtil.getLocalNow(moment.getTimeZone());
			long startLt = dayStartLt;
			long endLt = TimeUtil.getDayStart(dayStartLt);
			float hours = TimeUtil.getHours(dayStartLt);
			float hoursPassed = (l - startLt)/3600000f;

			// Early in the day the remaining hours fill the span; any time from tomorrow's start
			// onwards lands beyond the right edge.
			if (hours < 24f - myMinimalHoursToFillScreen) {
				// just fit everybody
				if (l >= endLt + TimeUtil.DAY_MS) {
					x = getWidth() +
						2*sideMargin +
						myTomorrowGapWidth;
				}
				else {
					x = sideMargin +
						hoursPassed/(24-hours)*(getWidth()-2*sideMargin);
				}
			}
			else {
				float hourW = (getWidth()-2*sideMargin)/myMinimalHoursToFillScreen;

				// Tomorrow follows today's span, two margins and the gap, at 24-hour scale.
				if (l >= endLt + TimeUtil.DAY_MS && myIsTomorrowVisible) {
					float hoursPassedTommorow = hoursPassed - (24-hours);
					float hourPixTomorrow = findTomorrowHourToXFactor();
					x = sideMargin +
						hourW*(24-hours) +
						2*sideMargin +
						myTomorrowGapWidth +
						hoursPassedTommorow*hourPixTomorrow
					;
				}
				else {
					float todayStart = sideMargin;
					if (!myIsTomorrowVisible) {
						todayStart = getWidth() - sideMargin - (24 - hours)*hourW;
					}
					x = todayStart+ hoursPassed*hourW;
				}
			}
		}
		return x;
	}

	@Override
	public void invalidateAll() {
		// The null check lets this run before the constructor has created the layers.
		if (myWeatherLayer != null) {
			myWeatherLayer.invalidateAll();
			myTemperatureLayer.invalidateAll();
			myTimeLayer.invalidateAll();
		}
		super.invalidateAll();
	}

	public boolean isTomorrowVisible() {
		return myIsTomorrowVisible;
	}

	/**
	 * Mirrors x across the width in right-to-left layouts; at width 700, x 90 becomes 610.
	 */
	public float rtl (float x) {
		boolean rtl = supportsRtl && RsLocale.ourRightToLeft;
		return rtl ? getWidth() - x : x;
	}

	@Override
	public void setFocused (boolean f) {
		// Returns early when unchanged; otherwise forwards the state to the cursor and refreshes
		// the time text and key listening.
		if (myIsFocused == f) return;
		myCursor.setFocused(f);
		myTimeLayer.invalidate();
		updateFocusKeyListener();
	}

	/**
	 * Stores the index and recolors.
	 */
	public void setLight(int index) {
		if (myLight == index) return;
		myLight = index;
		updateColor();
	}

	/**
	 * -1 removes the limit; any other value is compared against the day delta in doLayout.
	 */
	public void setLimitedDayCount(int count) {
		if (myLimitedDayCount == count) return;
		myLimitedDayCount = count;
		invalidate();
	}

	/**
	 * The minimum hour count changes every time-to-x mapping, so all layers are invalidated.
	 */
	public void setMinimalHoursToFillScreen (float value) {
		if (myMinimalHoursToFillScreen == value) return;
		myMinimalHoursToFillScreen = value;
		invalidateAll();
	}

	/**
	 * The skin goes to index 0 of the content, ahead of every child, and doLayout sizes it to the
	 * control.
	 */
	public void setSkin (DisplayObject o) {
		if (mySkin == o) return;
		if (mySkin != null) {
			myContent.removeChild(mySkin);
		}
		mySkin = o;
		if (mySkin != null) {
			myContent.addChildAt(mySkin, 0);
		}
	}

	/**
	 * Changes the layout for today, so everything is invalidated.
	 */
	public void setTomrrowVisible (boolean visible) {
		if (myIsTomorrowVisible == visible) return;
		myIsTomorrowVisible = visible;
		invalidateAll();
	}

	public void startTouchListening () {
		onMotion.add(onMotionSignal);
	}

	public void stopTouchListening () {
		onMotion.removeListener(onMotionSignal);
	}

	/**
	 * Marks events consumed until a horizontal drag starts, then routes down, move and up events
	 * to the touch handlers.
	 */
	private EventListener onMotionSignal = new EventListener() {
		public void onEvent (Event event) {
			TouchInputEvent p = (TouchInputEvent)event;
			if (!myIsDragged) {
				p.consumed = true;
			}
			if (p.isDown()) {
				onTouchBegan(p);
			}
			else if (p.isMove()) {
				onMove(p);
			}
			else if (p.isUp()) {
				onTouchEnd(p);
			}
		}
	};
	
	private EventListener onSchemeChange = new EventListener() {
		public void onEvent (Event event) {
			updateColor();
		}
	};
	
	/**
	 * Skips work off stage because updateCursor reads the stage scale.
	 */
	private EventListener onMinuteTick = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			if (stage == null) return;
			updateCursor();
			invalidateAll();
		}
	};
	
	/**
	 * Refreshes the live mark and the cursor when the moment changes; it does not restart or stop
	 * the minute timer.
	 */
	private EventListener onMomentChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			myTimeLayer.invalidateLiveMark();
			updateCursor();
		}
	};

	/**
	 * 30 minutes per single press and 60 minutes per repeated press.
	 */
	private static final long KEY_PRESS_DELTA_MS = 30 * 60 * 1000L;
	private static final long KEY_SCROLL_DELTA_MS = 60 * 60 * 1000L;
	private TemperatureLayer myTemperatureLayer;

	private WeatherLayer myWeatherLayer;
	private TimeLayer myTimeLayer;
	private TimeBarCursor myCursor;
	
	
	/**
	 * Rebuilds only for the listed parts of the location delta.
	 */
	private EventListener onLocationChange = new EventListener() {
		
		@Override
		public void onEvent (Event event) {
			LocationDelta delta = (LocationDelta)(((ValueEvent)event).value);
			if (delta.all || delta.weather != null || delta.home || delta.switched || delta.info) {
				invalidateAll();
			}
		}
	};
	
	/**
	 * When the date changes, the moment is invalidated before the full invalidation so that layout
	 * reads fresh day values.
	 */
	private EventListener onDateChange = new EventListener() {
		
		@Override
		public void onEvent (Event event) {
			updateCursor();
			myTimeLayer.invalidate();
			myTemperatureLayer.invalidate();
			myWeatherLayer.invalidate();

			myMoment.invalidate();
			invalidateAll();
		}
	};
	
	private EventListener onDebugGmtChange = new EventListener() {
		
		@Override
		public void onEvent (Event e) {
			// Defers the refresh through the control's thread controller.
			getThreadController().post(new Runnable() {
				
				@Override
				public void run () {
					myMoment.invalidate();
					updateCursor();
					myTimeLayer.invalidateLiveMark();
				}
			});
		}
	};

}
