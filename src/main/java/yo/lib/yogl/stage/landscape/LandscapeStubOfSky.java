/*
 * A quad whose four vertex colours are all set to the sky model's colour at y equal to the sky
 * height. This gives one flat colour, and the quad is named landscapeStub.
 */
package yo.lib.yogl.stage.landscape;

import app.display.Quad;

/**
 * Stands in for the land while its season content loads: a plain area in the colour of the sky
 * at the horizon, so no hole shows below the sky.
 */
public class LandscapeStubOfSky extends Quad {

	public LandscapeStubOfSky(Landscape landscape) {
		name = "landscapeStub";
		int color = landscape.getStageModel().getSkyModel().getSkyColorForY(landscape.getStageModel().getSkyModel().getHeight());
		for (int i = 0; i < 4; i++) setVertexColor24(i, color);
	}
}
