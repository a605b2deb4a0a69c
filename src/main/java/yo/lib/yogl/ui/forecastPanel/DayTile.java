/*
 * Shows one forecast day. The tile's moment sets the day; updateContent fills in the week day and
 * the day's "max/min" temperatures from the panel location's forecast, and doContentLayout centres
 * both texts. Content is rebuilt only after invalidateContent. Skin choice puts focus before
 * selection, and a tap moves the panel's moment to this day before telling the panel.
 */
package yo.lib.yogl.ui.forecastPanel;

import app.core.display.text.TextField;
import app.core.display.text.TextFormat;
import app.display.DisplayObject;
import app.ui.box.TapListener;
import app.units.UnitManager;
import app.ui.control.ContentControl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rs.lib.time.Moment;

import yo.lib.model.location.weather.WeatherPoint;

/**
 * One day of the forecast panel: the week day and the day's highest and lowest temperature from
 * the forecast. A selected tile wears its selected skin, a focused one its focused skin; a tap on
 * it selects its day.
 */
public class DayTile extends ContentControl {
	public boolean isToday = false;
	public boolean firstTile = false;
	public boolean lastTile = false;
	public boolean limitedDay = false;
	public TextFormat smallFontStyle;
	public TextFormat mediumFontStyle;

	private final ForecastPanel myPanel;
	private final Moment myMoment = new Moment();
	private DisplayObject mySelectedSkin;
	private boolean myIsSelected = false;
	private boolean myIsContentValid = false;
	private TextField myDayTxt;
	private TextField myTemperatureTxt;

	public DayTile(ForecastPanel panel) {
		super(null);
		myPanel = panel;
		name = "dayTile";
		setFocusable(true);
		// A tap shows the tile's day; a drag is left to the panel's swipe.
		setInteractive(true);
		// The panel's moment is set and applied before onTileTap, so the panel already sees the
		// new day.
		new TapListener().attach(this, e -> {
			myPanel.getMoment().setLocalDay(myMoment.getLocalTimeMs());
			myPanel.getMoment().apply();
			myPanel.onTileTap(this);
		});
	}

	public Moment getMoment() {
		return myMoment;
	}

	public void setSelectedSkin(DisplayObject value) {
		mySelectedSkin = value;
		invalidateSkin();
	}

	public void setSelected(boolean value) {
		if (myIsSelected == value) return;
		myIsSelected = value;
		invalidateSkin();
	}

	public boolean isSelected() {
		return myIsSelected;
	}

	public void invalidateContent() {
		myIsContentValid = false;
		invalidate();
	}

	@Override
	protected DisplayObject doPickSkin() {
		// Focus outranks selection, and each falls back when its skin is missing.
		if (myIsFocused && myFocusedSkin != null) return myFocusedSkin;
		if (myIsSelected && mySelectedSkin != null) return mySelectedSkin;
		return super.doPickSkin();
	}

	/**
	 * @return week day name, short
	 */
	static String formatWeekDay(long localTimeMs) {
		SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
		// Formatting in UTC keeps the device's time zone from shifting the given milliseconds.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(localTimeMs));
	}

	/**
	 * @return {max, min} over the forecast points of the day, NaN when the day has none
	 */
	static float[] findTemperatureRange(List<WeatherPoint> points, long start, long end) {
		float max = Float.NaN;
		float min = Float.NaN;
		if (points != null) {
			for (WeatherPoint p : points) {
				// Only points starting within the half-open range [start, end) count, and NaN
				// temperatures are skipped.
				if (p.getStart() < start || p.getStart() >= end) continue;
				float t = p.getWeather().temperature.getValue();
				if (Float.isNaN(t)) continue;
				// Example: temperatures 3, NaN, 7 and -1 give {7, -1}.
				if (Float.isNaN(max) || t > max) max = t;
				if (Float.isNaN(min) || t < min) min = t;
			}
		}
		return new float[] {max, min};
	}

	private void updateContent() {
		myIsContentValid = true;
		// Text fields are made on first use with the font styles set at that moment.
		if (myDayTxt == null) {
			myDayTxt = new TextField(smallFontStyle);
			addChild(myDayTxt);
			myTemperatureTxt = new TextField(mediumFontStyle);
			addChild(myTemperatureTxt);
		}
		myDayTxt.setText(formatWeekDay(myMoment.getLocalTimeMs()));
		float[] range = findTemperatureRange(myPanel.getLocation().weather.forecast.forecastPoints, myMoment.getStart(), myMoment.getEnd());
		String text = "";
		// A day without forecast temperatures shows an empty temperature text.
		if (!Float.isNaN(range[0])) {
			UnitManager units = UnitManager.getInstance();
			text = units.formatValue("temperature", range[0], false) + "/" + units.formatValue("temperature", range[1], false);
		}
		myTemperatureTxt.setText(text);
		// Limited days are drawn at half opacity.
		myDayTxt.setAlpha(limitedDay ? 0.5f : 1);
		myTemperatureTxt.setAlpha(limitedDay ? 0.5f : 1);
	}

	@Override
	protected void doContentLayout() {
		// doContentLayout depends on updateContent having created both text fields.
		if (!myIsContentValid) updateContent();
		float w = getWidth();
		float h = getHeight();
		// The day text is centred at the top, the temperatures at the bottom, floored to whole
		// pixels.
		myDayTxt.setX((float) Math.floor(w / 2 - myDayTxt.getWidth() / 2));
		myDayTxt.setY(0);
		myTemperatureTxt.setX((float) Math.floor(w / 2 - myTemperatureTxt.getWidth() / 2));
		myTemperatureTxt.setY((float) Math.floor(h - myTemperatureTxt.getHeight()));
	}
}
