/*
 * Draws hour labels, a mark for the current time and an optional background stripe along a host
 * TimeBar, placing each element at the x the host gives for a time. Listeners for location, date
 * and time-format changes, together with a one-minute timer, only flag state as invalid. doLayout
 * then rebuilds the labels through layoutMarks and repositions the live mark. Labels and ticks are
 * pooled by name in two containers: each pass resets the counters, requests as many as it needs
 * and hides the rest. The stripe is attached once through setStripe and is recoloured on each
 * layout.
 */
package yo.lib.yogl.ui.timeBar;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Quad;
import app.core.display.text.NotificationStyler;
import app.core.display.text.TextField;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.ui.box.SizeableImage;
import app.ui.control.Control;
import app.ui.control.UiManager;

import rs.lib.time.DateChangeMonitor;
import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationDelta;
import yo.lib.yogl.ui.YoUiScheme;

public class TimeLayer extends Control {
/**
 * Assumed width of one hour label in unscaled units; layouts multiply it by the key handler scale.
 */
public static final int MAX_TIME_WIDTH = 30;

/**
 * Unscaled gap between labels on phones; other devices use 100 instead.
 */
public static final int MIN_TIME_GAP = 12;

public NotificationStyler fontStyle;

private SizeableImage myStripe;

private DateChangeMonitor myDateChangeMonitor;

private TimeBar myHost;

private Quad myLiveMark;

private DisplayContainer myTxtContainer;

private DisplayContainer myTickContainer;

private Timer myMinuteTimer;



private EventListener onTimeFormatChange = new EventListener() {
public void onEvent (Event e) {
invalidateAll();
}
};

private EventListener onSchemeChange = new EventListener() {
public void onEvent (Event e) {
updateColor();
}
};

private EventListener onLocationChange = new EventListener() {
public void onEvent (Event e) {
// Only a delta whose all flag is set forces a full rebuild; other location changes are ignored
// here.
boolean all = ((LocationDelta)((ValueEvent)e).value).all;
if (all) {
invalidateAll();
}
}
};

private EventListener onMinuteTick = new EventListener() {
public void onEvent (Event event) {
invalidateLiveMark();
}
};

private EventListener onDateChange = new EventListener() {
public void onEvent (Event event) {
invalidateAll();
}
};

/**
 * Set by invalidateLiveMark and read in doLayout, so a minute tick repositions the live mark
 * without rebuilding the labels.
 */
private boolean myIsLiveMarkInvalid = false;

/**
 * Set to -1 for right-to-left locales so the half-width offset flips and labels stay centred after
 * the host's rtl mirroring.
 */
private int myDirectionSign = 1;

/**
 * Number of pooled labels used in the current pass; layoutMarks resets it, requestTxt increments
 * it and hideExtraMarks hides everything from this index on.
 */
private int myTxtCount = 0;

private int myTickCount = 0;

public TimeLayer (TimeBar host) {
myHost = host;
name = "timeLayer";
myLiveMark = new Quad();
addChild(myLiveMark);
myTxtContainer = new DisplayContainer();
addChild(myTxtContainer);
myTickContainer = new DisplayContainer();
addChild(myTickContainer);
// doDispose removes each listener added here, including the time-format one under the same debug
// check.
myHost.getLocation().onChange.add(onLocationChange);
myDateChangeMonitor = new DateChangeMonitor(myHost.getMoment());
myDateChangeMonitor.onChange.add(onDateChange);
if (AppLog.debugEnabled) {
App.getInstance().onTimeFormatChange.add(onTimeFormatChange);
}
// Fires every 60000 ms, but validateMinuteTimer runs it only while the moment is live.
myMinuteTimer = new Timer(60 * 1000);
myMinuteTimer.dispatcher.add(onMinuteTick);
validateMinuteTimer();
invalidateLiveMark();
}

/**
 * Pooled items beyond this pass's count are hidden rather than removed, so later passes can reuse
 * them by name.
 */
private void hideExtraMarks () {
int cnt = myTxtCount;
int l = myTxtContainer.children.size();
while (cnt < l) {
DisplayObject txt = myTxtContainer.getChildAt(cnt);
if (txt.isVisible()) txt.setVisible(false);
cnt++;
}
cnt = myTickCount;
l = myTickContainer.children.size();
while (cnt < l) {
DisplayObject tick = myTickContainer.getChildAt(cnt);
if (tick.isVisible()) tick.setVisible(false);
cnt++;
}
}

/**
 * Places five labels at 0, 6, 12, 18 and 24 hours of the moment's local day.
 */
private void layoutDayMarks () {
float scale = stage.getKeyHandler().scale;
TimeFormatter timeFormatter = App.getInstance().getTimeFormatter();
long timelineBase = myHost.getMoment().getLocalDayStart();
int i = 0;
while (i < 5) {
// Integer arithmetic makes i * 24 / 4 equal i * 6, so i = 3 gives 18 hours.
long t = timelineBase + i * 24 / 4 * TimeUtil.HOUR_MS;
String txt = timeFormatter.formatTime(t, false, true);
if (i == 4) {
// The last label is moved back one second so its x falls inside the day; 24-hour clocks show 24:00
// there rather than the next day's midnight.
t -= 1000;
if (timeFormatter.is24Hour()) txt = "24:00";
}
float x = myHost.getXForTime(t);
TextField labelBmp = requestTxt();
labelBmp.setText(txt);
labelBmp.setX(myHost.rtl(x - myDirectionSign * labelBmp.getWidth() / 2));
labelBmp.setY(0);
i++;
}
}

private void layoutMarks () {
// Today gets labels fitted around the current time, and tomorrow's labels when the host shows
// them; any other day gets the fixed five.
boolean todayLayout = myHost.getMoment().isToday();
myTxtCount = 0;
myTickCount = 0;
if (todayLayout) {
layoutTodayMarks();
if (myHost.isTomorrowVisible()) {
layoutTomorrowMarks();
}
} else {
layoutDayMarks();
}
hideExtraMarks();
}

/**
 * Walks hours backward from the end of today, right to left, skipping any label that would crowd
 * the one to its right and stopping at the left edge.
 */
private void layoutTodayMarks () {
float scale = stage.getKeyHandler().scale;
TimeFormatter timeFormatter = App.getInstance().getTimeFormatter();
long momentTime = TimeUtil.getLocalNow(myHost.getMoment().getTimeZone());
long dayTimeBase = TimeUtil.getDayStart(momentTime);
float txtShift = 40 * scale;
DisplayObject stripe = myStripe;
if (stripe != null) {
// The stripe reaches txtShift (40 * scale) beyond each side margin so that edge labels sit on it.
stripe.setX(myHost.sideMargin - txtShift);
stripe.setY(0);
myStripe.setSize(getWidth() - myHost.sideMargin * 2 + txtShift * 2, getHeight() - 0.5f * scale);
}
float txtGap = MIN_TIME_GAP * scale;
float txtW = MAX_TIME_WIDTH * scale;
if (!DeviceConfig.isPhone) txtGap = 100 * scale;
float halfTxtGap = txtGap / 2;
float momentTimeX = myHost.getXForTime(momentTime);
TextField labelA = requestTxt();
long tomorrowTimeBase = dayTimeBase + TimeUtil.DAY_MS;
long visibleDayEndTime = tomorrowTimeBase - 1000;
float rightLabelX = myHost.getXForTime(visibleDayEndTime);
// With scale 1, txtW is 30, so the end-of-day label shows only when the current time lies more
// than 30 px from it.
boolean isVisible = Math.abs(momentTimeX - rightLabelX) > txtW;
labelA.setVisible(isVisible);
if (isVisible) {
String txt = "12 am";
if (timeFormatter.is24Hour()) txt = "24:00";
labelA.setText(txt);
labelA.setX(myHost.rtl(rightLabelX - myDirectionSign * txtW / 2));
}
// rightX is the left limit set by the last label placed; each new label must end a gap before it.
float rightX = rightLabelX - txtW / 2;
float hmax = 18 * scale;
int i = 1;
while (i < 25) {
// i = 1 gives 23:00 and i = 24 gives the day start.
long t = dayTimeBase + (24 - i) * TimeUtil.HOUR_MS;
float tX = myHost.getXForTime(t);
float x = tX - txtW / 2;
// Stops once a label's left edge would come within half a gap of x = 0, and skips an hour whose
// right edge plus the gap reaches rightX.
if (x < halfTxtGap) break; else if (tX + txtW / 2 + txtGap >= rightX) {
i++;
continue;
} else {
TextField label = requestTxt();
String ts = timeFormatter.formatTime(t, false, true);
if (t == tomorrowTimeBase && timeFormatter.is24Hour()) ts = "24:00";
label.setText(ts);
float dist = Math.abs(momentTimeX - tX);
// A label is kept if its centre is farther from now than half its width plus 9 * scale, which is
// half of hmax.
isVisible = dist > label.getWidth() / 2 + hmax / 2;
if (!isVisible) {
// The label overlaps the current time, try the next hour instead
t += TimeUtil.HOUR_MS;
label.setText(timeFormatter.formatTime(t, false, true));
tX = myHost.getXForTime(t);
dist = Math.abs(momentTimeX - tX);
// The retried later hour must also end before rightX.
isVisible = dist > label.getWidth() / 2 + hmax / 2 && tX + txtW / 2 < rightX;
}
label.setVisible(isVisible);
if (isVisible) {
label.setX(myHost.rtl(tX - myDirectionSign * label.getWidth() / 2));
label.setY(0);
}
// The next limit is the original hour's left edge, even if the label moved to the later hour.
rightX = x;
i++;
}
}
}

/**
 * Runs only late in the day: when getMinimalHoursToFillScreen is 6, it runs from 18:00. It then
 * walks forward hour by hour from the next midnight.
 */
private void layoutTomorrowMarks () {
float scale = stage.getKeyHandler().scale;
TimeFormatter timeFormatter = App.getInstance().getTimeFormatter();
long momentTime = TimeUtil.getLocalNow(myHost.getMoment().getTimeZone());
float dayHours = TimeUtil.getHours(momentTime);
long dayTimeBase = TimeUtil.getDayStart(momentTime);
float txtGap = MIN_TIME_GAP * scale;
float txtW = 30 * scale;
if (dayHours < 24 - myHost.getMinimalHoursToFillScreen()) return;
long tomrowTimeBase = dayTimeBase + TimeUtil.DAY_MS;
float rightX = myHost.getXForTime(tomrowTimeBase) - myHost.sideMargin;
int i = 0;
float rightX2 = getWidth();
while (i < 24) {
long t = tomrowTimeBase + i * TimeUtil.HOUR_MS;
float tX = myHost.getXForTime(t);
// Stops past the layer width and skips labels whose left edge does not clear rightX.
if (tX > rightX2) break; else if (tX - txtW / 2 <= rightX) {
i++;
continue;
} else {
TextField label = requestTxt();
label.setText(timeFormatter.formatTime(t, false, true));
label.setX(myHost.rtl(tX - myDirectionSign * label.getWidth() / 2));
float x = tX - label.getWidth() / 2;
label.setY(0);
// The next label may start only after this label's left edge plus txtW plus the gap.
rightX = x + txtW + txtGap;
i++;
}
}
}

/**
 * Reuses the tick named by the current count, or creates a 2 * scale square, and resets alpha and
 * visibility each time.
 */
private Quad requestTick () {
String name = "tick_" + myTickCount;
Quad tick = (Quad)myTickContainer.getChildByName(name);
if (tick == null) {
tick = new Quad();
tick.name = name;
float tickWH = stage.getKeyHandler().scale * 2;
tick.setSize(tickWH, tickWH);
myTickContainer.addChild(tick);
}
tick.setAlpha(0.5f);
tick.setVisible(true);
myTickCount++;
return tick;
}

/**
 * fontStyle is read only when a new label is created, so pooled labels keep the style they were
 * built with.
 */
private TextField requestTxt () {
String name = "txt_" + myTxtCount;
TextField txt = (TextField)myTxtContainer.getChildByName(name);
if (txt == null) {
txt = new TextField(fontStyle);
txt.name = name;
myTxtContainer.addChild(txt);
}
txt.setAlpha(0.9f);
txt.setVisible(true);
myTxtCount++;
return txt;
}

/**
 * The stripe stays fully transparent unless focus is within the host, when it takes the focusColor
 * and alpha 1; myStripe must already be set.
 */
private void updateColor () {
float a = 0;
int color = 0xffffff;
if (myHost.isFocusPartOfMe()) {
UiManager lf = stage.getKeyHandler();
color = lf.getIntProperty("focusColor");
a = 1;
}
myStripe.setColor(color);
myStripe.setAlpha(a);
}

private void updateLiveMark () {
long trueNow = myHost.getMoment().getRealTime();
long momentTime = TimeUtil.getLocalNow(myHost.getMoment().getTimeZone());
// A day delta of 0 means the viewed local time and the real time fall on the same day.
long phase = TimeUtil.getDayDelta(momentTime, trueNow);
// The mark is shown only when the stripe is set, the viewed time is on the real current day and
// the moment is not live, marking where "now" lies.
boolean visible = myStripe != null && phase == 0 && !myHost.getMoment().isLive();
myLiveMark.setVisible(visible);
if (visible) {
UiManager lf = stage.getKeyHandler();
float scale = lf.scale;
int color = lf.getIntProperty(YoUiScheme.MINOR_COLOR);
float a = lf.getFloatProperty("alpha");
myLiveMark.setColor(color);
myLiveMark.setAlpha(a);
float x = myHost.getXForTime(momentTime);
myLiveMark.setX(myHost.rtl(x - myDirectionSign * myLiveMark.getWidth() / 2));
myLiveMark.setY(0);
myLiveMark.setWidth(6 * scale);
myLiveMark.setHeight(myStripe.getHeight() - 1 * scale);
}
}

private void validateMinuteTimer () {
// The timer runs only while the moment is live, so minute ticks are not fired for a non-live
// moment.
if (myHost.getMoment().isLive()) myMinuteTimer.start(); else myMinuteTimer.stop();
}

@Override
protected void doDispose () {
myHost.getLocation().onChange.remove(onLocationChange);
myDateChangeMonitor.onChange.remove(onDateChange);
myDateChangeMonitor.dispose();
if (AppLog.debugEnabled) {
App.getInstance().onTimeFormatChange.remove(onTimeFormatChange);
}
myMinuteTimer.dispatcher.remove(onMinuteTick);
myMinuteTimer.stop();
myMinuteTimer = null;
}

@Override
protected void doLayout () {
// Recomputed on every layout, so a locale direction change takes effect on the next pass.
myDirectionSign = RsLocale.ourRightToLeft ? -1 : 1;
// Labels are rebuilt only for full or size invalidation; a live-mark flag alone skips this step.
if (myIsAllInvalid || myIsSizeInvalid) {
layoutMarks();
}
if (myIsAllInvalid || myIsSizeInvalid || myIsLiveMarkInvalid) {
updateLiveMark();
}
// Without a stripe there is nothing to recolour.
if (myStripe == null) return;
updateColor();
}

@Override
protected void doStageAdded () {
super.doStageAdded();
// The scheme listener is tied to the stage, since the key handler is reached through it;
// doStageRemoved detaches it.
stage.getKeyHandler().changeEvent.add(onSchemeChange);
}

@Override
protected void doStageRemoved () {
stage.getKeyHandler().changeEvent.remove(onSchemeChange);
super.doStageRemoved();
}

public DisplayContainer getTxtContainer () {
return myTxtContainer;
}

public void invalidateLiveMark () {
myIsLiveMarkInvalid = true;
invalidate();
}

/**
 * Only the first call takes effect; later ones are logged and ignored. Index 0 keeps the stripe
 * beneath the marks.
 */
public void setStripe (SizeableImage stripe) {
if (myStripe != null) {
AppLog.error("stripe already set");
return;
}
addChildAt(stripe, 0);
myStripe = stripe;
invalidateAll();
}
}
