/*
 * Finds the month and day with integer arithmetic, then turns them into UTC midnight milliseconds
 * through a cleared Calendar. For 2024 the western branch gives h=4, l=5, m=0, so month 123/31=3
 * and day 123%31+1=31, March 31.
 */
package yo.lib.model.location.moment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Easter Sunday of a year, as a date (midnight, time zone free milliseconds).
 */
public class EasterDateFinder {
	/**
	 * @param isWestern true for the Gregorian (western) Easter, false for the Orthodox one, which is
	 *                  found on the Julian calendar and shifted to the Gregorian (13 days in
	 *                  1900..2099)
	 */
	public static long find(int year, boolean isWestern) {
		int month;
		int day;
		if (isWestern) {
			int a = year % 19;
			int b = year / 100;
			int c = year % 100;
			int d = b / 4;
			int e = b % 4;
			int f = (b + 8) / 25;
			int g = (b - f + 1) / 3;
			int h = (19 * a + b - d - g + 15) % 30;
			int i = c / 4;
			int k = c % 4;
			int l = (32 + 2 * e + 2 * i - h - k) % 7;
			int m = (a + 11 * h + 22 * l) / 451;
			month = (h + l - 7 * m + 114) / 31;
			day = (h + l - 7 * m + 114) % 31 + 1;
		} else {
			int a = year % 4;
			int b = year % 7;
			int c = year % 19;
			int d = (19 * c + 15) % 30;
			int e = (2 * a + 4 * b - d + 34) % 7;
			month = (d + e + 114) / 31;
			// The +13 can pass the month's end: for 2024, d=25 and e=6 give month 4 and day
			// 22+13=35, which Calendar turns into May 5.
			day = (d + e + 114) % 31 + 1 + 13;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() drops the time of day that getInstance() filled in from the current moment.
		calendar.clear();
		// Calendar rolls a day past the month's end over to the next month.
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}
}
