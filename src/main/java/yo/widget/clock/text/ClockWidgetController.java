/*
 * Turns the widget size, settings and a location moment into a ClockWidgetState holding the time
 * zone id, date pattern, am/pm flag, alarm line and text sizes. updateSize, setSettings and
 * setMoment must be called before buildState, which reads moment and settings without null checks.
 * The clock size comes from ClockTextFitter. The full date and the alarm line are then measured
 * with ClockTextClockView and MeasuredTextView to decide whether to fall back to the shorter date
 * pattern.
 */
package yo.widget.clock.text;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.runtime.App;

import app.ui.widget.DensityUtil;
import app.ui.widget.DimensionUtils;

import java.util.Locale;

import rs.lib.time.TimeUtil;
import rs.lib.time.TimeZoneUtil;

import yo.app.R;
import yo.lib.model.location.moment.MomentModel;
import yo.widget.WidgetItem;

public class ClockWidgetController {
	private final ClockTextFitter textFitter;
	private final Context context;
	private String nextAlarmText;
	private MeasuredTextView textMeasurer;
	private ClockTextClockView clockView;
	private boolean isBigLayout;
	private MomentModel moment;
	private int widgetWidth;
	private WidgetItem settings;

	public ClockWidgetController(Context context) {
		this.context = context;
		this.textFitter = new ClockTextFitter(context);
		textMeasurer = new MeasuredTextView(context);
		textMeasurer.textSize = context.getResources().getDimensionPixelSize(R.dimen.clock_widget_big_view_date_text_size);
		// TextClock exists only from API 17, so clockView is created only above JELLY_BEAN.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection AndroidLintInlinedApi
			clockView = new ClockTextClockView(context);
			clockView.textSize = context.getResources().getDimensionPixelSize(R.dimen.clock_widget_big_view_date_text_size);
			clockView.timeFormat = getDatePattern();
		}

	}

	/**
	 * getBestDateTimePattern is available only from API 18. Older versions get a fixed pattern;
	 * newer ones get the locale's ordering of weekday, month and day.
	 */
	private String getDatePattern() {
		StringBuilder pat = new StringBuilder();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			pat.append("EEEE dd MMM");
		}
		else {
			pat.append(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE MMMM dd"));
		}

		return pat.toString();
	}

	/**
	 * Uses the abbreviated weekday. buildState switches to this pattern when the full date does
	 * not fit.
	 */
	private String getShortDatePattern() {
		StringBuilder pat = new StringBuilder();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			pat.append("EE dd MMM");
		}
		else {
			pat.append(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE MMMM dd"));
		}

		return pat.toString();
	}

	public void updateSize(int width, int height) {
		// Height is handed to the fitter as its target and width as its reference. The 145dp
		// threshold matches the fitter's baseline.
		isBigLayout = height >= DensityUtil.dpToPx(context, 145);
		widgetWidth = width;
		textFitter.setReferenceWidth(width);
		textFitter.setTargetWidth(height);
	}

	public ClockWidgetState buildState() {
		ClockWidgetState s = new ClockWidgetState();
		s.isDaylight = TimeUtil.useAmPm(App.getInstance().getTimeFormatter(), moment.moment.getLocalTimeMs());
		// Offset minutes become fractional hours, so 90 minutes adds 1.5.
		s.timeZoneId = TimeZoneUtil.toTimeZoneId(moment.moment.getTimeZone() + TimeZoneUtil.getOffsetMinutes() / 60f);
		s.datePattern = getDatePattern();
		// locationName holds the next alarm text, or null when there is no alarm. In that case
		// hasLocation is false.
		s.locationName = NextAlarmFormatter.getNextAlarmText(context);
		s.hasLocation = !TextUtils.isEmpty(s.locationName);
		// dimenToPixels returns DimensionUtils.pxToDp output, so this base size is in the dp units
		// the fitter uses.
		int clockTextSize = isBigLayout ? dimenToPixels(R.dimen.clock_widget_big_view_time_text_size) :
				dimenToPixels(R.dimen.clock_widget_small_view_time_text_size);
		s.dateTextSize = isBigLayout ? context.getResources().getDimensionPixelSize(R.dimen.clock_widget_big_view_date_text_size) :
				context.getResources().getDimensionPixelSize(R.dimen.clock_widget_small_view_date_text_size);

		textFitter.setShowAmPm(s.isDaylight);
		textFitter.setDateVisible(settings.showLocation);
		textFitter.setBigView(isBigLayout);
		// Grows the size in steps of 4. The am/pm size is a third of the clock size, matching the
		// fitter's spans.
		s.clockTextSize = textFitter.computeTextSize(clockTextSize, 4);
		s.ampmTextSize = s.clockTextSize / 3;

		if (s.hasLocation) {
			s.showLocationLine = true;
		}

		int padding = context.getResources().getDimensionPixelSize(R.dimen.half_content_margin);
		int widthRequired = 0;

		clockView.timeFormat = s.datePattern;
		clockView.textSize = s.dateTextSize;
		clockView.timeZone = s.timeZoneId;
		widthRequired += clockView.measureWidth();

		if (s.hasLocation) {
			// Adds a gap of padding plus the big date text size before the alarm text.
			widthRequired += padding +
					context.getResources().getDimensionPixelSize(R.dimen.clock_widget_big_view_date_text_size);
			textMeasurer.textSize = s.dateTextSize;
			widthRequired += textMeasurer.measureText(s.locationName);
		}
		else {
			textMeasurer.textSize = s.dateTextSize;
			widthRequired += textMeasurer.measureText(nextAlarmText);
		}

		// Adds five paddings in total: one between elements and four for the page edges.
		widthRequired += padding + 4 * padding; // padding between elements and page padding

		// For example, a 180px date, a 150px alarm line and 50px of gaps need 380px. In a
		// 360px-wide widget, that triggers the short pattern.
		if (widthRequired >= widgetWidth) {
			s.datePattern = getShortDatePattern();
		}

		return s;
	}

	public void setSettings(WidgetItem settings) {
		this.settings = settings;
	}

	public void setMoment(MomentModel moment) {
		this.moment = moment;
	}

	private final int dimenToPixels(int resource) {
		return DimensionUtils.pxToDp(context.getResources(), resource);
	}

	public void setNextAlarmText(String nextAlarmText) {
		this.nextAlarmText = nextAlarmText;
	}
}
