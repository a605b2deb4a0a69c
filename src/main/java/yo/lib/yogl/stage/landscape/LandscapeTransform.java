/*
 * Mutable zoom and pan. The copy constructor and assign copy the pan coordinates into this
 * object's own Point2, so the source's pan object is not shared.
 */
package yo.lib.yogl.stage.landscape;

import app.display.Point2;

/**
 * Zoom and pan of a landscape land. The pan is in pixels, relative to the default placement.
 */
public class LandscapeTransform {
	public float scale = 1;
	public Point2 pan = new Point2(0, 0);

	public LandscapeTransform() {
	}

	public LandscapeTransform(LandscapeTransform t) {
		assign(t);
	}

	public void assign(LandscapeTransform t) {
		scale = t.scale;
		pan.x = t.pan.x;
		pan.y = t.pan.y;
	}

	@Override
	public String toString() {
		return "scale=" + scale + ", pan=" + pan.x + "," + pan.y;
	}
}
