/*
 * Lays out weather icons along a time bar: a large live icon at the current time, a small icon for
 * each forecast point, and extra small icons spread into the gaps between them. doLayout hides
 * every child, resets the forecast icon counter, lays out today (and tomorrow when the host shows
 * it), then mirrors positions for right-to-left locales. Icons are reused across passes by child
 * name, so requests must follow the same order each pass. A location listener, added when the
 * layer joins the stage and removed when it leaves, triggers a full relayout.
 */
package yo.lib.yogl.ui.timeBar;

import app.runtime.AppLog;
import app.display.AnimatedSprite;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.ui.control.Control;
import app2.ThreadSession;

import java.util.List;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;

/**
 * Every child is a WeatherIcon, because doLayout casts each child to that type.
 */
public class WeatherLayer extends Control {

	private int myDirectionSign = 1;
	private TimeBar myHost;
	/**
	 * Serves only as a texture source: the small set for forecast icons and the large set for the
	 * live icon. Both are disposed in doDispose.
	 */
	private AnimatedSprite mySmallWeatherIconMc;
	private AnimatedSprite myLargeWeatherIconMc;

	public WeatherLayer(TimeBar host) {
		myHost = host;
		name = "weatherLayer";
		mySmallWeatherIconMc = new AnimatedSprite(ThreadSession.current().worker.getTextures("weather_icons"));
		myLargeWeatherIconMc = new AnimatedSprite(ThreadSession.current().worker.getTextures("weather_icons_large"));
	}
	
	/**
	 * Uses isLast false, so the spare space is split into n + 1 equal gaps, leaving a margin on
	 * both ends.
	 */
	private void fillForecastIcons(WeatherIcon startIcon, float endX) {
		fillForecastIcons(startIcon, endX, false);
	}
	
	private void layoutDay(long dayStartGmt, long dayEndGmt) {

		float density = stage.getKeyHandler().scale;
		long st = System.currentTimeMillis();
		Moment moment = myHost.getMoment();
		float tz = moment.getTimeZone();
		long dayStartLocal = TimeUtil.getDayStart(dayStartGmt);
		long now = TimeUtil.getLocalNow(tz);
		// This is true only when the moment is today and its local day start matches the given
		// range, so the call for tomorrow gets false.
		boolean isRightDay = moment.isToday() && moment.getLocalDayStart() == TimeUtil.getDayStart(dayStartGmt);
		
		WeatherIcon liveWeatherIcon = null;
		float liveX = Float.NaN;

		// live weather icon and visual surroundings
		if (isRightDay) {

			liveWeatherIcon = requestLiveIcon();

			long nowGmt = TimeUtil.now();
			boolean night = myHost.getLocation().isNightAtGmt(nowGmt);

			liveWeatherIcon.selectWeather(myHost.getLocation().weather.current.weather, night);

			liveX = myHost.getXForTime(now);

			// Centers the live icon on the current-time x, then shifts it 2 density units to the
			// left.
			liveWeatherIcon.setX(liveX - 2 * density - liveWeatherIcon.getWidth() / 2);
			liveWeatherIcon.setY(0);
			liveWeatherIcon.getWidth();

		}

		// pickup
		ForecastWeather fw = myHost.getLocation().weather.forecast;
		List<WeatherPoint> fps = fw.forecastPoints;
		int iStart, iEnd;
		if (isRightDay) {
			iStart = fw.findForecastPointIndexForGmt(TimeUtil.now() + 30 * 60 * 1000);
		} else {
			iStart = fw.findForecastPointIndexForGmt(TimeUtil.localToGmt(dayStartLocal, tz));
		}
		iEnd = fw.findForecastPointIndexForGmt(TimeUtil.localToGmt(dayEndGmt, tz));

		// When only one end falls inside the forecast, the missing end is clamped to the list
		// bounds. For example, iStart -1 and iEnd 5 iterate over 0..5. When both ends are -1, the
		// method returns below.
		if (iStart == -1 && iEnd != -1) {
			iStart = 0;
		} else if (iStart != -1 && iEnd == -1) {
			iEnd = fps.size() - 1;
		}

		if (iStart == -1) {
			return; // nothing to show
		}

		if (isRightDay) {
			long liveEndTime = now + (long) (MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * 3600 * 1000);
			myHost.getXForTime(liveEndTime);
		}

		WeatherIcon prevIcon = null;
		WeatherIcon nextIcon1 = null;
		boolean caughtUp = false;
		for (int i = iStart; i <= iEnd; i++) {

			WeatherPoint fp = fps.get(i);

			// left X
			long xpGmt = fp.getStart() + (long) (tz * 3600 * 1000);
			// For today, times at or past local midnight are clamped to one second before it.
			if (isRightDay && xpGmt >= dayStartLocal + 24 * 3600 * 1000) {
				xpGmt = dayStartLocal + 24 * 3600 * 1000 - 1000;
			}
			float leftX = myHost.getXForTime(xpGmt);

			// right X
			xpGmt = fp.getEnd() + (long) (tz * 3600 * 1000);
			if (isRightDay && xpGmt >= dayStartLocal + 24 * 3600 * 1000) {
				xpGmt = dayStartLocal + 24 * 3600 * 1000 - 1000;
			}
			float rightX = myHost.getXForTime(xpGmt);

			float markX = leftX;
			if (markX < myHost.sideMargin) {
				markX = myHost.sideMargin;
			}

			boolean night = myHost.getLocation().isNightAtGmt(fp.getStart());

			WeatherIcon icon = requestForecastIcon();
			icon.selectWeather(fp.getWeather(), night);

			// Notes whether this icon shows the same frame as the last confirmed icon.
			boolean hideDup = prevIcon != null && icon.frameIndex == prevIcon.frameIndex;

			// this will remove overlapped neighbours
			if (isRightDay && !Float.isNaN(liveX)) {
				float iconLeftMost = markX;
				float iconRightMost = liveWeatherIcon.getX() + liveWeatherIcon.getWidth() + icon.getWidth() / 2;
				if (iconLeftMost < iconRightMost) {
					if (liveWeatherIcon.frameIndex != icon.frameIndex) {
						float liveEndX = myHost.getXForTime(now + 30 * 60 * 1000);
						markX = iconRightMost;
						if (WeatherIcon.getImportanceIndex(icon.frameIndex) != 0) {
							float limit = liveEndX - icon.getWidth() / 2 + 4 * density;
							if (liveWeatherIcon.getX() + liveWeatherIcon.getWidth() > limit) {
								liveWeatherIcon.setX(limit - liveWeatherIcon.getWidth());
							}
							markX = liveEndX;
						}
					} else {
						icon.setVisible(false);
					}
				}
			}

			icon.setX((int) (markX - icon.getWidth() / 2F));
			icon.setY((int) (2 * density));

			// Overlap is measured against the pending nextIcon1 if there is one, otherwise against
			// prevIcon. ow is that icon's right edge minus this icon's left edge.
			WeatherIcon xIcon = nextIcon1 == null ? prevIcon : nextIcon1;
			float ow = xIcon == null ? 0 : (xIcon.getX() + xIcon.getWidth() - 0) - (icon.getX() + 0);
			if (ow > 0 && !myDebugShowAllIcons) { // this is rightmost set to current

				int iIdx = WeatherIcon.getImportanceIndex(icon.frameIndex);
				int nIdx = WeatherIcon.getImportanceIndex(xIcon.frameIndex);

				// step 1: hide leftmost

				// this is possible when current was moved right
				if (nIdx < iIdx) {
					xIcon.setVisible(false);
					caughtUp = false;
				}

				// step 2: hide second one
				else if (!(ow > (icon.getWidth() - 0) / 2) || !caughtUp || nIdx > iIdx) {
					icon.setX(xIcon.getX() + xIcon.getWidth() - 0);
					caughtUp = true;
				} else {
					if (hideDup) {
						icon.setVisible(false);
						if (nextIcon1 != null) {
							icon = nextIcon1;
							nextIcon1 = null;
						} else {
							caughtUp = false;
							icon = null;
						}
					} else {
						if (nextIcon1 != null) {
							nextIcon1.setVisible(false);
							float nx = icon.getX() + 0;
							float nx1 = xIcon.getX() + 0;
							if (nx < nx1) {
								icon.setX(xIcon.getX() - 0);
							} else
								caughtUp = false;
						} else {
							caughtUp = false;
						}
					}
				}
			} else {
				caughtUp = false;
			}

			// A pending icon that is still visible is confirmed here. The gap before it is filled,
			// and it becomes prevIcon.
			if (nextIcon1 != null) {
				if (nextIcon1.isVisible()) {
					fillForecastIcons(prevIcon, nextIcon1.getX() + 0);
					prevIcon = nextIcon1;
				}
			}

			// now we have 2 not overlapping icons
			if (prevIcon != null && icon != null && icon.isVisible() && prevIcon.frameIndex == icon.frameIndex && !myDebugShowAllIcons) {
				float prevCh = prevIcon.getPrecipitationChance();
				float ch = icon.getPrecipitationChance();
				if (!Float.isNaN(ch) && !Float.isNaN(prevCh) && ch > prevCh) {
					prevIcon.setPrecipitationChance(ch);
				}
				icon.setVisible(false);
				nextIcon1 = null;
				caughtUp = false;
			} else {
				nextIcon1 = icon;
			}

			// On the last point, the remaining gaps up to the right edge of that point are filled,
			// using isLast spacing.
			if (i == iEnd && prevIcon != null) {
				if (nextIcon1 != null && nextIcon1.isVisible()) {
					fillForecastIcons(prevIcon, nextIcon1.getX() + 0);
					fillForecastIcons(nextIcon1, rightX, true);
				} else {
					fillForecastIcons(prevIcon, rightX, true);
				}
			}

		}

		if (AppLog.debugEnabled) {
			AppLog.debug("WeatherLayer.doLayout() ms=" + (System.currentTimeMillis() - st));
		}
	}
	
	/**
	 * Index of the next forecast icon slot. doLayout resets it, so each pass reuses the children
	 * named icon_0, icon_1 and so on in order.
	 */
	private int myIconIndex = 0;

	/**
	 * Reuses the child with the next slot name, or creates one. Either way it is made visible at
	 * alpha 0.9.
	 */
	private WeatherIcon requestForecastIcon() {
		name = "icon_" + myIconIndex++;
		WeatherIcon r = (WeatherIcon) getChildByName(name);
		if (r == null) {
			r = new WeatherIcon(mySmallWeatherIconMc.getTextures());
			r.name = name;
			addChild(r);
		}
		r.setVisible(true);
		r.setAlpha(0.9F);
		return r;
	}

	/**
	 * The live icon has one fixed name and full opacity.
	 */
	private WeatherIcon requestLiveIcon() {
		name = "icon_live";
		WeatherIcon r = (WeatherIcon) getChildByName(name);
		if (r == null) {
			r = new WeatherIcon(myLargeWeatherIconMc.getTextures());
			r.name = name;
			addChild(r);
		}
		r.setAlpha(1);
		return r;
	}

	@Override
	protected void doDispose() {
		mySmallWeatherIconMc.dispose();
		mySmallWeatherIconMc = null;
		myLargeWeatherIconMc.dispose();
		myLargeWeatherIconMc = null;
	}

	@Override
	protected void doLayout() {
		float density = stage.getKeyHandler().scale;

		Moment moment = myHost.getMoment();
		boolean isToday = moment.isToday();
		long dayStartGmt = moment.getLocalDayStart();

		// Hides all icons first, so only icons requested in this pass show afterwards.
		int n = children.size();
		for (int i = 0; i < n; i++) {
			WeatherIcon icon = (WeatherIcon) children.get(i);
			icon.setVisible(false);
		}

		setHeight(density * 25);

		myIconIndex = 0;

		// Today's range starts at local now; any other day starts at its day start. Both ranges
		// end 24 hours after the day start.
		layoutDay(isToday ? TimeUtil.getLocalNow(moment.getTimeZone()) : dayStartGmt, dayStartGmt + 24 * 3600 * 1000);
		if (myHost.isTomorrowVisible() && isToday) {
			// Tomorrow runs up to the time at the layer's right edge.
			layoutDay(dayStartGmt + 24 * 3600 * 1000, myHost.getTimeForX(getWidth()));
		}

		boolean leftToRight = !RsLocale.ourRightToLeft;
		n = children.size();
		for (int i = 0; i < n; i++) {
			WeatherIcon icon = (WeatherIcon) children.get(i);
			if (icon.isVisible() && !leftToRight) {
				// Mirrors the x position. For example, width 300, x 20 and icon width 30 give 250.
				icon.setX(getWidth() - icon.getX() - icon.getWidth());
			}
		}

	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();

		// Paired with the removal in doStageRemoved.
		myHost.getLocation().onChange.addListener(onLocationChange);
		
		invalidateAll();
	}

	@Override
	protected void doStageRemoved() {
		myHost.getLocation().onChange.removeListener(onLocationChange);
		super.doStageRemoved();
	}

	private boolean myDebugShowAllIcons = false;

	public boolean isDebugShowAllIcons() {
		return myDebugShowAllIcons;
	}

	/**
	 * Relayouts only on change. While true, overlap hiding and same-frame merging are skipped.
	 */
	public void setDebugShowAllIcons(boolean value) {
		if (myDebugShowAllIcons == value) {
			return;
		}
		myDebugShowAllIcons = value;
		invalidate();
	}

	private EventListener onLocationChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			LocationDelta d = (LocationDelta)((ValueEvent)e).value;
			// Relayouts on a full change or on a change to weather or info.
			if (d.all || d.weather != null || d.info) {
				invalidateAll();
			}
		}

	};
	
	// Spreads up to 4 small forecast icons between startIcon and endX.
	private void fillForecastIcons(WeatherIcon startIcon, float endX, boolean isLast) {
		if (startIcon == null) {
			return;
		}

		if (Float.isNaN(endX)) {
			AppLog.error("endX is Float.NaN");
			return;
		}

		float density = stage.getKeyHandler().scale;
		
		float offset = myHost.getMoment().getTimeZone();

		float marginH = 2 * density;
		float compactiness = 1.5F;

		// Example with density 1 and a start icon 40 wide at x 0: marginH is 2, the compact width
		// is 36, and each slot needs 90. startX is 38. With endX 300 the available width is 262,
		// so n is 2 and the required width is 72. distX is 190/3 ≈ 63.3 (95 when isLast), which
		// puts the first icon at about 101.3.
		float startX = startIcon.getX() + startIcon.getWidth() - marginH;
		float compactIconWidth = startIcon.getWidth() - 2 * marginH;
		float fullIconWidth = compactIconWidth * (1 + compactiness);
		float availableWidth = endX - startX;
		int n = (int) Math.floor(availableWidth / fullIconWidth);
		if (n > 4) {
			n = 4;
		}

		float requiredWidth = n * compactIconWidth;
		float distX = (availableWidth - requiredWidth) / (n + 1);

		if (isLast) {
			distX = (availableWidth - requiredWidth) / n;
		}

		startX += distX;

		ForecastWeather fw = myHost.getLocation().weather.forecast;
		for (int i = 0; i < n; i++) {
			float x = startX + i * (compactIconWidth + distX);
			// Converts x back to local time, then subtracts the zone offset to get GMT for the
			// forecast lookup.
			long gmt = myHost.getTimeForX(x) - (long) (offset * 3600 * 1000);
			WeatherPoint fp = fw.findForecastPointForGmt(gmt);
			boolean night = myHost.getLocation().isNightAtGmt(gmt);

			WeatherIcon icon = requestForecastIcon();

			if (fp == null) {
				// With assertions enabled, a missing forecast point throws with the layout values
				// needed to trace it.
				if (AppLog.assertionsEnabled) {
					throw new RuntimeException("fp is null" + ", gmt=" + gmt + ", x=" + x + ", i=" + i + ", n=" + n + ", availableWidth=" + availableWidth + ", startIcon.getWidth()="
							+ startIcon.getWidth() + ", endX=" + endX);
				}
			} else {
				icon.selectWeather(fp.getWeather(), night);
				icon.setX(x);
				icon.setY(startIcon.getY());
			}

		}

	}
}
