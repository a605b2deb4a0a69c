/*
 * Formats sunrise, sunset and day length for display from the day's sun rise/set calculator, using
 * localized labels. A zero rise or set time is shown as the localized "Absent".
 */
package yo.lib.model.location.moment;

import app.locale.RsLocale;
import app.runtime.App;

import java.util.Locale;

import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;

public class MomentModelUtil {
	
	
	public static String formatDayLength(MomentModel momentModel) {
		String title = RsLocale.translate("Day Length");
		long sunrise = momentModel.day.getSunRiseSetTime().getRiseMillis();
		long sunset = momentModel.day.getSunRiseSetTime().getSetMillis();
		
		String valueStr;
	
		if (sunrise == 0 || sunset == 0) {
			valueStr = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
		} else {
			// Day length uses the clock times only, wrapping past midnight. Example: rise 06:30
			// (390) and set 20:15 (1215) give (1215 + 1440 - 390) % 1440 = 825 minutes, 13.75
			// hours; rise 22:00 and set 02:00 give 240 minutes.
			float minutes1 = TimeUtil.getHour(sunrise) * 60 + TimeUtil.getMinute(sunrise);
			float minutes2 = TimeUtil.getHour(sunset) * 60 + TimeUtil.getMinute(sunset);
			float minutes = (minutes2 + 60 * 24.0f - minutes1) % (60 * 24);
			
			valueStr = TimeFormatter.formatHours(minutes / 60f);
		}
		return title + " " + valueStr;
	}
	
	public static String formatSunrise(MomentModel momentModel) {
		long time = momentModel.day.getSunRiseSetTime().getRiseMillis();
		String timeString;
		
		if(time != 0) {
			// Formatted with the app's shared time formatter, so the 12/24-hour style follows the
			// app's settings.
			timeString = App.getInstance().getTimeFormatter().formatTime(time, false, true);
		} else {
			timeString = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
		}
		
		return RsLocale.translate("Sunrise") + " " + timeString;
	}
	
	public static String formatSunset(MomentModel momentModel) {
		long time = momentModel.day.getSunRiseSetTime().getSetMillis();
		String timeString;
		
		if(time != 0) {
			timeString = App.getInstance().getTimeFormatter().formatTime(time, false, true);
		} else {
			timeString = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
		}
		
		return RsLocale.translate("Sunset") + " " + timeString;
	}

}
