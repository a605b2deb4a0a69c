/*
 * One entry of a season sequence: a start date in milliseconds (0 when undated) and a season id.
 * Its text form matches what SeasonMap.parse reads.
 */
package yo.lib.model.location.climate;

import rs.lib.time.DateUtil;
import rs.lib.time.TimeUtil;

public class SeasonMapItem {
	public long date;
	public String seasonId;

	/**
	 * Copies both fields, so the new item can change without affecting the source.
	 */
	public SeasonMapItem(SeasonMapItem item) {
		date = item.date;
		seasonId = item.seasonId;
	}

	public SeasonMapItem(long date, String seasonId) {
		this.date = date;
		this.seasonId = seasonId;
	}

	private String formatDate(long time) {

		String s = DateUtil.formatDatePart(TimeUtil.getMonth(time) + 1);
		s += ".";
		s += DateUtil.formatDatePart(TimeUtil.getDayOfMonth(time));
 		return s;
	}

    @Override
    public String toString() {
        String s = "";
        // A zero date prints the bare id, which is the form parse accepts for a single undated
        // item.
        if (date != 0) {
            s += formatDate(date) + ":";
        }
        s += seasonId;

        return s;
    }
}
