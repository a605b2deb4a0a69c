/*
 * Plain value for one point on the time line, read by TimeLineSeekBar to build labels and find the
 * pivot.
 */
package yo.radar.tile.view;

public class TimeCell {
    public final long timeMillis;
    /**
     * Time fraction within available time-line.
     */
    public final float position;
    public String label;
    /**
     * The cell with this flag set anchors the middle label in TimeLineSeekBar.
     */
    public boolean selected;

    public TimeCell(String label, boolean selected, long timeMillis, float position) {
        this.label = label;
        this.selected = selected;
        this.timeMillis = timeMillis;
        this.position = position;
    }
}
