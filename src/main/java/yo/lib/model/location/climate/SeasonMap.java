/*
 * Holds a yearly cycle of seasons parsed from text such as "3.1:spring/6.1:summer" into
 * SeasonMapItem entries. Each entry is a month.day start date, placed in one fixed year, plus a
 * season id. parse builds the list roughly in date order. findSeasonIndex then finds which entry a
 * time falls in, caching recent answers by formatted date. findClosestSeasonToDate picks whichever
 * neighbour of a season is nearer by calendar day. Season ids are checked against the static
 * SEASONS list.
 */
package yo.lib.model.location.climate;

import app.runtime.AppLog;
import app.runtime.BoundedCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rs.lib.time.CalendarUtil;
import rs.lib.time.DateUtil;
import rs.lib.time.TimeUtil;

public class SeasonMap {

    /**
     * Lists every accepted season id; parse drops any item whose id is not here.
     */
    public static ArrayList<String> SEASONS = new ArrayList<String>();
    /**
     * Display names keyed by season id.
     */
    public static HashMap<String, String> SEASON_NAMES = new HashMap<String, String>();
    public static String SEASON_WINTER = "winter";
    public static String SEASON_SPRING = "spring";
    public static String SEASON_SUMMER = "summer";
    public static String SEASON_AUTUMN = "autumn";
    public static String SEASON_NAKED = "naked";

    private String myName;
    private String myText;
    /**
     * Null until parse runs. It holds items in the order parse leaves them, and every index in
     * this class refers to that order.
     */
    private List<SeasonMapItem> mySequence;
    /**
     * Created lazily by findSeasonIndex and keyed by TimeUtil.formatDate text.
     */
    private BoundedCache myDateToSeasonIndexCache;

    static {

        SEASONS.add(SEASON_WINTER);
        SEASONS.add(SEASON_SPRING);
        SEASONS.add(SEASON_SUMMER);
        SEASONS.add(SEASON_AUTUMN);
        SEASONS.add(SEASON_NAKED);

        SEASON_NAMES.put(SEASON_WINTER, "Winter");
        SEASON_NAMES.put(SEASON_SPRING, "Spring");
        SEASON_NAMES.put(SEASON_SUMMER, "Summer");
        SEASON_NAMES.put(SEASON_AUTUMN, "Autumn");
        SEASON_NAMES.put(SEASON_NAKED, "Naked");
    }



    /**
     * With null text parse is skipped, so mySequence stays null.
     */
    public SeasonMap(String text) {
        if (text != null) {
            parse(text);
        }
        myText = text;
    }

    /**
     * Scans for the first item whose date compares after time and returns the index just before
     * it. If that first later item is the first in the list, the result wraps to the last item. If
     * no item compares after time, the last item holds. In a four-item list, stopping at i=2 gives
     * 1, and stopping at i=0 gives (-1+4)%4 = 3. An empty list gives NaN.
     */
    private float findSeasonIndexImpl(long time) {
        List<SeasonMapItem> sequence = mySequence;
        if (sequence.size() == 0) {
            AppLog.error("SeasonMap.findSeasonIndex(), " + "season sequence is empty");
            return Float.NaN;
        }
        for (int i = 0; i < sequence.size(); i++) {
            SeasonMapItem item = sequence.get(i);
            if (TimeUtil.compareDates(time, item.date, false) < 0) {
                int index = (i - 1);
                // Adding size before the modulo keeps -1 non-negative, since Java's % keeps the
                // sign of the dividend.
                index = (index + sequence.size()) % sequence.size();
                return index;
            }
        }
        return sequence.size() - 1;
    }

    public static Boolean isValidSeasonId(String id) {
        return SEASONS.contains(id);
    }

    /**
     * Returns closest season from given using it's date.
     */
    public SeasonMapItem findClosestSeasonToDate(int index, long date) {
        // index is the season the date currently falls in. The candidates are its wrapped
        // neighbours at index-1 and index+1. Returned items are copies, so changing them leaves
        // mySequence untouched.
        List<SeasonMapItem> sequence = getSequence();
        if (sequence == null) {
            AppLog.error("season sequence is missing");
        }

        if (sequence.size() == 0) {
            AppLog.error("season sequence is empty");
            return null;
        }

        // A single item is its own neighbour, so it is returned directly; index must be 0 here.
        if (sequence.size() == 1) {
            return new SeasonMapItem(sequence.get(index));
        }

        // Example: with size 4 and index 0, prev is (0-1+4)%4 = 3, and below next is (3+2)%4 = 1.
        index = (index - 1 + sequence.size()) % sequence.size();
        SeasonMapItem prevItem = new SeasonMapItem(sequence.get(index));
        // With two items both neighbours are the same other item: for index 0, prev is 1 and next
        // is (1+2)%2 = 1. It is returned without comparing.
        if (sequence.size() == 2) {
            return prevItem;
        }

        index = (index + 2) % sequence.size();
        SeasonMapItem nextItem = new SeasonMapItem(sequence.get(index));

        // Only the month and day of the item dates are used; the year always comes from date.
        Calendar calendar = CalendarUtil.createCalendar();
        calendar.setTimeInMillis(prevItem.date);
        int prevDate = calendar.get(Calendar.DATE);
        int prevMonth = calendar.get(Calendar.MONTH);

        calendar.setTimeInMillis(nextItem.date);
        int nextDate = calendar.get(Calendar.DATE);
        int nextMonth = calendar.get(Calendar.MONTH);

        calendar.setTimeInMillis(date);
        // Moves date into the previous item's month and day; if that lands after
        // date, the year is stepped back so the delta stays between 0 and 366.
        calendar.set(Calendar.MONTH, prevMonth);
        calendar.set(Calendar.DATE, prevDate);
        long prevDelta = TimeUtil.getDayDelta(date, calendar.getTimeInMillis());
        if (prevDelta < 0) {
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year - 1);
            prevDelta = TimeUtil.getDayDelta(date, calendar.getTimeInMillis());
        }
        // An out-of-range delta is logged as a non-fatal exception, and the value is still used in
        // the comparison.
        if (prevDelta < 0 || prevDelta > 366) {
            com.crashlytics.android.Crashlytics.logException(new IllegalStateException("unexpected prevDelta value, prevDelta=" + prevDelta));
        }

        // This mirrors the step above: the next item's month and day are placed at or after date,
        // moving one year forward if they land before it.
        calendar.set(Calendar.MONTH, nextMonth);
        calendar.set(Calendar.DATE, nextDate);
        long nextDelta = TimeUtil.getDayDelta(calendar.getTimeInMillis(), date);
        if (nextDelta < 0) {
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year + 1);
            nextDelta = TimeUtil.getDayDelta(calendar.getTimeInMillis(), date);
        }
        if (nextDelta < 0 || nextDelta > 366) {
            AppLog.error("unexpected nextDelta value, nextDelta=" + nextDelta);
        }

        // A tie goes to the next item.
        if (prevDelta < nextDelta) {
            return prevItem;
        }
        return nextItem;
    }

    /**
     * All times that format to the same key share one cached answer. A cached NaN counts as a miss
     * and is recomputed. An empty sequence therefore logs on every call and returns 0, the int
     * value of NaN.
     */
    public int findSeasonIndex(long time) {

        BoundedCache cache = myDateToSeasonIndexCache;
        if (cache == null) {
            cache = new BoundedCache(2);
            myDateToSeasonIndexCache = cache;
        }

        String key = TimeUtil.formatDate(time);

        float seasonIndex = Float.NaN;
        Object o = cache.get(key);
        if (o != null && o instanceof Float) {
            seasonIndex = (Float)o;
        }

        if (Float.isNaN(seasonIndex)) {
            seasonIndex = findSeasonIndexImpl(time);
            if (cache.size() > 2){
                cache.removeOldest();
            }
            cache.put(key, seasonIndex);
        }

        return (int)seasonIndex;
    }

    /**
     * Matches by reference or by equals, so a null id finds an item whose seasonId is null.
     * Returns -1 when nothing matches.
     */
    public int findSeasonIndexForId(String id) {
        List<SeasonMapItem> sequence = mySequence;
        for (int i = 0; i < sequence.size(); i++) {
            SeasonMapItem item = sequence.get(i);
            if (item.seasonId == id || (id != null && id.equals(item.seasonId))) {
                return i;
            }
        }
        return -1;
    }


    public String getName() {
        return myName;
    }

    public List<SeasonMapItem> getSequence() {
        return mySequence;
    }

    public String getText() {
        return myText;
    }

    /**
     * Replaces the whole sequence. Items are separated by "/" and each has the form
     * "month.day:seasonId". A bare seasonId is accepted only when it is the sole item, and it
     * gives an undated item with date 0. Items with no colon, no dot, non-numeric parts or an
     * unknown id are logged and skipped, so bad text can leave the list empty.
     */
    public void parse(String text) {
        myText = text;
        mySequence = new ArrayList<SeasonMapItem>();

        String[] items = text.split("/");
        // 0 marks that no dated item has been placed yet; index is where the next item goes.
        long prevDate = 0;
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            int columnIndex = item.indexOf(":");
            if (columnIndex == -1) {
                if (items.length == 1) {
                    columnIndex = 0;
                }
                else {
                    AppLog.error("format error, column is missing, titem  " + item);
                    continue;
                }
            }
            String tdate = null;
            if (columnIndex != 0) tdate = item.substring(0, columnIndex);
            String seasonId = item;
            if (columnIndex != 0) seasonId = item.substring(columnIndex + 1);
            if (!isValidSeasonId(seasonId)) {
                AppLog.error("seasonId is invalid, value: " + seasonId);
                continue;
            }

            if (tdate == null) {
                SeasonMapItem seasonItem = new SeasonMapItem(0, seasonId);
                mySequence.add(seasonItem);
                continue;
            }
            int dotIndex = tdate.indexOf(".");
            if (dotIndex == -1) {
                AppLog.error("format error, dot is missing, tdate  " + tdate);
                continue;
            }
            int tday;
            int tmonth;
            try {
                // The part before the dot is the month and the part after is the day, so "3.15"
                // gives tmonth 3 and tday 15.
                tmonth = Integer.valueOf(tdate.substring(0, dotIndex));
                tday = Integer.valueOf(tdate.substring(dotIndex + 1));
            }
            catch (NumberFormatException e) {
                AppLog.error("date format error, tdate  " + tdate);
                continue;
            }

            // the item's day within the year 2013, shifted by two hours
            long date = DateUtil.BASE_TIME + (DateUtil.daysBeforeMonth(tmonth, 2013) + (tday - 1)) * TimeUtil.DAY_MS;
            date += 7200000;

            SeasonMapItem seasonItem = new SeasonMapItem(date, seasonId);
            // A delta of zero or more means this date does not come after the previous one,
            // judging by the sign convention in findClosestSeasonToDate. The item then goes before
            // the previous item instead of after it. Example: for
            // "12.1:winter/3.1:spring/6.1:summer", winter lands at 0. Spring is earlier, so it
            // goes to 0, giving [spring, winter]. Summer is later than spring, so it goes to 1,
            // giving [spring, summer, winter]. Each item moves back past one neighbour at most.
            if (prevDate != 0 && TimeUtil.getDayDelta(prevDate, date) >= 0) {
                index--;
            }

            mySequence.add(index, seasonItem);
            index++;
            prevDate = date;
        }

    }

    public void setName(String name) {
        myName = name;
    }

    /**
     * Once a name has been appended the builder is non-empty, so "/" also precedes the first item.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (myName != null) {
            sb.append(myName);
            sb.append(", ");
        }
        Iterator<SeasonMapItem> i = mySequence.iterator();
        while (i.hasNext()) {
            SeasonMapItem item = i.next();
            if (sb.length() != 0) {
                sb.append("/");
            }
            sb.append(item.toString());
        }
        return sb.toString();
    }

    /**
     * Rebuilt from myText alone: the sequence is reparsed into new items and myName is not carried
     * over.
     */
    @Override
    public SeasonMap clone() {
        SeasonMap s;
        s = new SeasonMap(myText);
        return s;
    }
}
