/*
 * Draws temperature labels along the time bar. doLayout works out the local time window for the
 * shown day (and, when live, a window for tomorrow after a "Tomorrow" caption) and passes each
 * window to layoutDay. layoutDay places labels at the forecast minimum and maximum, then fills the
 * free space around them with evenly spaced labels whose temperatures are interpolated from
 * forecast points. layoutItems draws each item into a reused TextField named txt_N, numbered by a
 * counter that runs across both windows in one layout pass. Location, unit and locale listeners
 * are attached only while the layer is on stage, and each one triggers a full re-layout.
 */
package yo.lib.yogl.ui.timeBar;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.ui.control.Control;
import app.units.UnitManager;
import app.core.display.text.TextField;
import app.runtime.display.text.TextStyle;

import java.util.ArrayList;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.time.TimedValue;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class TemperatureLayer extends Control {

	public TextStyle fontStyle;
	/**
	 * Re-layouts only when the delta reports all, weather or info changes.
	 */
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			LocationDelta ld = (LocationDelta)((ValueEvent)event).value;
			if (ld.all || ld.weather != null || ld.info) {
				invalidateAll();
			}
		}

	};

	private EventListener onUnitSystemChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// The invalidation is posted through the thread controller instead of running inside
			// the dispatcher's call.
			getThreadController().post(new Runnable() {

				@Override
				public void run() {
					invalidateAll();
				}
			});

		}
	};
	private EventListener onLocaleChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			getThreadController().post(new Runnable() {

				@Override
				public void run() {
					invalidateAll();
				}
			});
		}

	};
	private TimeBar myHost;


	public TemperatureLayer(TimeBar host) {
		this.myHost = host;
		this.name = "temperatureLayer";
	}

	/**
	 * Takes GMT bounds and returns the range in local time, or null for an empty or reversed
	 * window.
	 */
	private TemperaturePointRange findForecastTemperatureRange(long fromTime, long toTime) {
		MomentModel mm = myHost.getMomentModel();
		float tz = myHost.getMoment().getTimeZone();
		if (toTime <= fromTime) return null;
		mm.day.apply();
		TemperaturePointRange r = mm.day.findForecastTemperatureRangeGmtForGmtRange(fromTime, toTime);
		if (r != null) {
			r.toLocalTime(tz);
		}
		return r;
	}

	/**
	 * Casts every child to TextField, so the layer must hold only text fields; labels that are
	 * still needed are shown again by layoutItems.
	 */
	private void hideAllTextFields() {
		int n = this.children.size();
		for (int i = 0; i < n; i++) {
			TextField tf = (TextField)getChildAt(i);
			tf.setVisible(false);
		}
	}

	/**
	 * fromTime and toTime are local milliseconds; the items are built in time order, then handed
	 * to layoutItems.
	 */
	private void layoutDay(long fromTime, long toTime) {
		float scale = this.stage.getKeyHandler().scale;
		boolean rtl = this.myHost.supportsRtl && RsLocale.ourRightToLeft;
		Moment moment = this.myHost.getMoment();
		float tz = moment.getTimeZone();
		long todayStart = TimeUtil.getLocalTodayDate(tz);

		moment.getLocalDayStart();

		// Minimum horizontal spacing for one label, e.g. 57.5 on a phone at scale 2 gives 115
		// pixels.
		float minTxtWidth = 57.5f;
		if (!DeviceConfig.isPhone) {
			minTxtWidth = 90;
		}
		minTxtWidth *= scale;

		float sideMargin = this.myHost.sideMargin;

		// Time-zone offset in ms, e.g. tz 3 gives 10,800,000; subtracting it turns local times
		// into GMT.
		long z = (long)(tz * 60 * 60 * 1000);
		long fromGmt = fromTime - z;
		long toGmt = toTime - z;
		TemperaturePointRange r = this.findForecastTemperatureRange(fromGmt, toGmt);
		ArrayList<TemperatureItem> items = new ArrayList<TemperatureItem>();
		if (r != null) {
			TimedValue minPoint = r.min;
			long minTime = minPoint.time;
			long maxTime = r.max.time;
			float minX = this.myHost.getXForTime(minTime);
			TemperatureItem itemMin = new TemperatureItem(minPoint.value, minX);
			TimedValue maxPoint = r.max;
			TemperatureItem itemMax = null;
			// The max label is added only if it differs from the min and sits more than one label
			// width away; the swap keeps the earlier of the two first in the list.
			if (maxPoint.value != minPoint.value) {
				float maxX = this.myHost.getXForTime(maxTime);
				float dx = Math.abs(maxX - itemMin.x);
				if (dx > minTxtWidth) {
					itemMax = new TemperatureItem(maxPoint.value, maxX);
					if (maxTime < minTime) {
						TemperatureItem buf = itemMax;
						itemMax = itemMin;
						itemMin = buf;
					}
				}
			}
			items.add(itemMin);
			if (itemMax != null) {
				items.add(itemMax);
			}
		}
		// itemsX is the right edge of the space already taken. The loop runs n+1 times, and its
		// last pass fills the gap between the last fixed item and toTime.
		float itemsX = 0;
		float itemX = this.myHost.getXForTime(fromTime);
		YoNumber temp = this.myTempYoNumber;
		ForecastWeather forecast = this.myHost.getLocation().weather.forecast;
		int n = items.size();
		int itemIndex = 0;
		float t = 25;
		for (int i = 0; i <= n; i++) {
			if (itemX > itemsX) {
				itemsX = itemX;
			}
			float itemMinX;
			if (i == n) {
				itemMinX = this.myHost.getXForTime(toTime);
			} else {
				TemperatureItem item = items.get(itemIndex);
				itemX = item.x + minTxtWidth / 2;
				itemMinX = item.x - minTxtWidth / 2;
			}
			// If the next fixed item's left edge already overlaps the taken space, no fillers are
			// placed, and the item is stepped past.
			if (itemMinX < itemsX) {
				itemIndex++;
				continue;
			}
			float dx = itemMinX - itemsX;
			// Fillers sit at the centers of equal slots, e.g. dx 300 and width 115 give count 2,
			// placed at itemsX+75 and itemsX+225.
			int count = (int)Math.floor(dx / minTxtWidth);
			for (int j = 0; j < count; j++) {
				float x = (j + 0.5f) / count * dx + itemsX;
				long time = this.myHost.getTimeForX(x);
				// Clamps to the window end, then converts to GMT for the forecast lookup.
				if (time > toTime) {
					time = toTime;
				}
				time -= z;
				int k = forecast.findForecastPointIndexForGmt(time);
				if (k == -1) continue;
				WeatherPoint w = forecast.forecastPoints.get(k);
				// Interpolates linearly toward the next point by the elapsed fraction of this
				// point's interval, e.g. start 12:00, end 15:00, time 13:00 gives dt 1/3; if w is
				// null, t keeps its previous value, which starts at 25.
				if (w != null) {
					temp.setNumber(w.getWeather().temperature);
					if (w.getNext() != null) {
						float dt = (float)(time - w.getStart()) / (float)(w.getEnd() - w.getStart());
						temp.interpolate(w.getNext().getWeather().temperature, dt);
						t = temp.getValue();
					} else {
						t = w.getWeather().temperature.getValue();
					}
				}

				// Inserted before the current fixed item; incrementing itemIndex keeps it pointing
				// at that item, and the increment after the loop steps past it.
				items.add(itemIndex, new TemperatureItem(t, x));
				itemIndex++;
			}
			itemIndex++;
		}
		this.layoutItems(items);
	}

	/**
	 * Takes names from myTxtCount without resetting it, so a second layoutDay call in the same
	 * pass uses new fields instead of overwriting today's.
	 */
	private void layoutItems(ArrayList<TemperatureItem> items) {
		boolean rtl = this.myHost.supportsRtl && RsLocale.ourRightToLeft;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			TemperatureItem item = items.get(i);
			String textFieldId = "txt_" + this.myTxtCount;
			++this.myTxtCount;
			TextField tf = this.requestTxt(textFieldId);
			float t = item.temperature;
			// A NaN temperature hides its field and shows no label.
			if (Float.isNaN(t)) {
				if (tf != null) {
					tf.setVisible(false);
				}
				continue;
			}
			String s = UnitManager.getInstance().formatValue("temperature", t, false);
			if (!UnitManager.getInstance().getCurrentSystem().isMetric()) {
				s = s + "°";
			}
			tf.setText(s);
			tf.setVisible(true);
			tf.setColor(this.myColor);
			float x = item.x;
			// Shifts by half the text width against the reading direction to center the label,
			// then the host mirrors x for right-to-left.
			tf.setX(this.myHost.rtl(x -= this.myDirectionSign * tf.getWidth() / 2));
		}
	}

	/**
	 * Color applied to each label as it is laid out.
	 */
	private int myColor = 0xFFFFFF;
	/**
	 * Next txt_N index; reset at the start of every layout.
	 */
	private int myTxtCount = 0;
	/**
	 * -1 in right-to-left locales, 1 otherwise.
	 */
	private int myDirectionSign = 1;

	@Override
	protected void doLayout() {
		this.myDirectionSign = RsLocale.ourRightToLeft ? -1 : 1;
		// Hiding everything and resetting the counter means fields not reused in this pass stay
		// hidden.
		this.hideAllTextFields();
		this.myTxtCount = 0;
		float scale = this.stage.getKeyHandler().scale;
		Moment moment = this.myHost.getMoment();
		boolean current = moment.isLive();
		long dayStart = moment.getLocalDayStart();
		long fromTime = dayStart;
		// When live, the window starts CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS after
		// TimeUtil.getLocalTodayDate for the moment's zone.
		if (current) {
			fromTime = TimeUtil.getLocalTodayDate(moment.getTimeZone()) + (long)(60 * 60 * 1000 * MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS);
		}
		long toTime = dayStart + 24 * 60 * 60 * 1000;
		// Ends one second before the next local day start.
		this.layoutDay(fromTime, toTime - 1000);
		if (!this.myHost.isTomorrowVisible() || !current) {
			return;
		}
		// The caption goes 4*scale past the next-day x, less the side margin. Tomorrow's labels
		// span from past the caption and margin to the bar width minus margin, and are skipped if
		// that span is empty.
		float tomorrowX = this.myHost.getXForTime(toTime) - this.myHost.sideMargin + 4 * scale;
		TextField tomorrowTxt = this.requestTomorrowTxt();
		tomorrowTxt.setText(RsLocale.translate("Tomorrow"));
		tomorrowTxt.setX(this.myHost.rtl(tomorrowX));
		tomorrowTxt.setY(2 * scale);
		float w = tomorrowTxt.getWidth();
		long tomorrowFromTime = this.myHost.getTimeForX(tomorrowX + (w + this.myHost.sideMargin));
		long tomorrowToTime = this.myHost.getTimeForX(this.getWidth() - this.myHost.sideMargin);
		if (tomorrowFromTime < tomorrowToTime) {
			this.layoutDay(tomorrowFromTime, tomorrowToTime);
		}
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		long t = System.currentTimeMillis();
		// Listeners are added here and removed in doStageRemoved, so the layer gets no events
		// while off stage.
		this.myHost.getLocation().onChange.addListener(this.onLocationChange);
		UnitManager.getInstance().eventDispatcher.addListener(this.onUnitSystemChange);
		RsLocale.localeNotifier.addListener(this.onLocaleChange);
		if (AppLog.debugEnabled) {
			AppLog.debug("TemperatureLayer, enabled, ms=" + (System.currentTimeMillis() - t));
		}
	}

	@Override
	protected void doStageRemoved() {
		this.myHost.getLocation().onChange.removeListener(this.onLocationChange);
		UnitManager.getInstance().eventDispatcher.removeListener(this.onUnitSystemChange);
		RsLocale.localeNotifier.removeListener(this.onLocaleChange);
		super.doStageRemoved();
	}

	/**
	 * Uses the time layer's font style. It must be shown again on each call because
	 * hideAllTextFields also hides it.
	 */
	private TextField requestTomorrowTxt() {
		TextField tf = (TextField)this.getChildByName("txt_tomorrow");
		if (tf == null) {
			tf = new TextField(this.myHost.getTimeLayer().fontStyle);
			tf.name = "txt_tomorrow";
			this.addChild(tf);
		}
		tf.setAlpha(0.9f);
		tf.setVisible(true);
		return tf;
	}

	/**
	 * Reuses the child with this name, or creates one with fontStyle.
	 */
	private TextField requestTxt(String name) {
		TextField tf = (TextField)this.getChildByName(name);
		if (tf == null) {
			tf = new TextField(this.fontStyle);
			tf.name = name;
			this.addChild(tf);
		}
		return tf;
	}

	/**
	 * Recolors every existing child, including the tomorrow caption; labels made later get myColor
	 * in layoutItems.
	 */
	@Override
	public void setColor(int c) {
		if (this.myColor == c) {
			return;
		}
		this.myColor = c;
		int n = this.children.size();
		for (int i = 0; i < n; i++) {
			TextField tf = (TextField)this.getChildAt(i);
			tf.setColor(c);
		}
	}

	/**
	 * Reusable scratch number for the interpolation in layoutDay.
	 */
	private YoNumber myTempYoNumber = new YoNumber();
}
