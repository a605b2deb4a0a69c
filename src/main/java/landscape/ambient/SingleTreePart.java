/*
 * Static part drawn at distance 400 from the given image path, snowed in winter.
 */
package landscape.ambient;

import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 * The lone tree in front of the house, white in winter.
 */
public class SingleTreePart extends StaticObjectPart {
	public static final float DISTANCE = 400;

	public SingleTreePart(String path) {
		super(path, DISTANCE);
		snowInWinter = true;
	}
}
