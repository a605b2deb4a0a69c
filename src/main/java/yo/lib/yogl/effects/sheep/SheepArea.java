/*
 * Holds the polygon that limits where a flock and its sheep may go.
 */
package yo.lib.yogl.effects.sheep;

import app.geometry.Polygon;

public class SheepArea {

	public Polygon outline;

}
