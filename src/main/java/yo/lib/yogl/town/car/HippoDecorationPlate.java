/*
 * Holds an immutable position and scale for one decoration slot.
 */
package yo.lib.yogl.town.car;

/**
 * A place on the hippie bus side where a decoration may be put, in symbol coordinates.
 */
public class HippoDecorationPlate {
	public final float x;
	public final float y;
	public final float scale;

	public HippoDecorationPlate(float x, float y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	}
}
