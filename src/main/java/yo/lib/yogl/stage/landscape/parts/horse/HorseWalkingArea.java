/*
 * Plain settings for a horse's walking strip: horizontal borders, y, which sides are open
 * entrances, and a location transform.
 */
package yo.lib.yogl.stage.landscape.parts.horse;

import app.runtime.ui.location.LocationTransform;

public class HorseWalkingArea {
	public boolean leftEntrance = true;
	public boolean rightEntrance = false;
	public float leftBorder = 0;
	public float rightBorder = 500;
	public float y = 0;
	public LocationTransform locationTransform;
}
