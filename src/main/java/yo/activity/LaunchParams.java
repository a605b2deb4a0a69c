/*
 * Holds what a launch intent asks for and fills it from the intent's extras and data. parse sets
 * each field only when its extra is present, except locationId and allowInterstitial, which are
 * always reassigned. A content-scheme data Uri becomes landscapeUri.
 */
package yo.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import rs.lib.time.TimeUtil;

/**
 * What a launch intent asks the main screen to show: a location, a day and a time there, a
 * landscape to import. Widgets, notifications and shared files put them in the intent.
 */
public class LaunchParams {
    public String locationId;
    /**
     * The local day to show, 0 for today.
     */
    public long localDay;
    /**
     * The local time of day to show in ms, 0 for now.
     */
    public long localTime;
    public String landscapeUri;
    public boolean allowInterstitial = true;

    /**
     * Reads the extras "locationId", "date" (yyyy-MM-dd), "time" (HH:mm) and a content uri.
     * Launches from widgets and notifications ("appWidgetId" or a location) show no ad first.
     */
    public void parse(Intent intent) {
        // A null intent leaves every field at its current value.
        if (intent == null) return;
        locationId = intent.getStringExtra("locationId");
        String date = intent.getStringExtra("date");
        // Without a "date" extra, localDay keeps its previous value, which is 0 on a new instance.
        if (date != null) localDay = TimeUtil.parseDate(date);
        String time = intent.getStringExtra("time");
        if (time != null) localTime = parseTime(time);
        Uri data = intent.getData();
        // Only the content scheme is accepted, compared without regard to case, so file or http
        // data leave landscapeUri unchanged.
        if (data != null && "content".equalsIgnoreCase(data.getScheme())) {
            landscapeUri = data.toString();
        }
        // For example, a launch with locationId set gives false, and a plain launcher start with
        // no extras gives true.
        allowInterstitial = locationId == null && !intent.hasExtra("appWidgetId");
    }

    /**
     * "HH:mm" as ms of the day; 0 when it can't be read.
     */
    static long parseTime(String s) {
        int i = s.indexOf(':');
        // A missing colon (-1) or one at the start (0) gives 0. For example, "7" and ":30" both
        // return 0.
        if (i <= 0) return 0;
        try {
            int h = Integer.parseInt(s.substring(0, i).trim());
            int m = Integer.parseInt(s.substring(i + 1).trim());
            // For example, "07:30" gives 7 * TimeUtil.HOUR_MS + 30 * 60000.
            return h * TimeUtil.HOUR_MS + m * DateUtils.MINUTE_IN_MILLIS;
        } catch (NumberFormatException e) {
            // Non-numeric parts such as "ab:cd" give 0 instead of throwing.
            return 0;
        }
    }
}
