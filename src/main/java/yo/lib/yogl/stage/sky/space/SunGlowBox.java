/*
 * Draws the sun's glow as one quad over the stage and recomputes it on every layout. init creates
 * the hidden quad and subscribes to the sky model, whose changes invalidate the box. doLayout
 * reads the sun's point, diameter, elevation and colour from the sky model, then uses the
 * landscape's offset and shine-through level to size, place and fade the quad.
 */
package yo.lib.yogl.stage.sky.space;

import app.display.Point2;
import app.display.Quad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.LayoutBox;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.stage.sky.model.SunGlowAlphaInterpolator;
import yo.lib.yogl.stage.sky.model.SunGlowScaleInterpolator;

/**
 * The glow of the sun over the whole stage, landscape included. It shows while the sun is seen
 * (not under clouds, above the horizon) and dims as far as the land hides the sun.
 */
public class SunGlowBox extends LayoutBox {
	private static final float GLOW_DIAMETER_FACTOR = 4;

	private final YoStage myYoStage;
	private Quad myGlow;
	private Point2 myTempPoint = new Point2();

	private EventListener onSkyChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	};

	public SunGlowBox(YoStage yoStage) {
		myYoStage = yoStage;
		name = "sunGlow";
	}

	/**
	 * Must run before layout does anything, because doLayout returns at once while myGlow is null;
	 * the sky listener is added only here.
	 */
	public void init() {
		myGlow = new Quad();
		myGlow.setVisible(false);
		addChild(myGlow);
		myYoStage.getModel().getSkyModel().onChange.add(onSkyChange);
	}

	@Override
	protected void doDispose() {
		// myGlow is set only by init, so the listener is removed only when init added it.
		if (myGlow != null) myYoStage.getModel().getSkyModel().onChange.removeListener(onSkyChange);
		super.doDispose();
	}

	@Override
	protected void doLayout() {
		if (myGlow == null) return;
		SkyModel m = myYoStage.getModel().getSkyModel();
		Landscape landscape = myYoStage.getLandscape();
		// The sun point is asked for only when the sun is both observed and visible; a null point,
		// a missing landscape or a landscape that wants no sky all hide the glow.
		Point2 p = m.isSunObserved() && m.isSunVisible() ? m.getSunPointInsideStage(myTempPoint) : null;
		if (p == null || landscape == null || !landscape.wantSky()) {
			myGlow.setVisible(false);
			return;
		}
		float elevation = m.getSunScreenElevation();
		// Example: sun diameter 20, scale 1, factor 4 and an interpolated scale of 1.5 give d =
		// 120.
		float d = m.getSunDiameter() * m.getScale() * GLOW_DIAMETER_FACTOR * (Float) SunGlowScaleInterpolator.instance.get(elevation);
		float x = p.x + m.getX() + landscape.getX();
		float y = p.y + m.getY() + landscape.getY();
		// The shine-through level is taken at the glow centre with d / 8 as its extent, so land
		// covering the sun dims the glow; an alpha of zero or less hides the quad and skips the
		// rest.
		float alpha = (Float) SunGlowAlphaInterpolator.instance.get(elevation) * landscape.getSunShineThroughLevel(x, y, d / 8);
		myGlow.setVisible(alpha > 0);
		if (alpha <= 0) return;
		myGlow.setSize(d, d);
		// The quad is centred on the sun: with d = 120 and a centre x of 300 its left edge is at
		// 240.
		myGlow.setX(x - d / 2);
		myGlow.setY(y - d / 2);
		int color = m.getSunColor();
		// All four vertices take the sun colour at 30 percent of the computed alpha.
		for (int i = 0; i < 4; i++) myGlow.setVertexColor(i, color, alpha * 0.3f);
	}
}
