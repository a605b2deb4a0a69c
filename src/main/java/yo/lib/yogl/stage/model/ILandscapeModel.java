/*
 * Contract a landscape answers for the stage: three boolean wants and one float level.
 */
package yo.lib.yogl.stage.model;

public interface ILandscapeModel {
	
	boolean wantSky();
	
	boolean wantMist();
	
	boolean wantSkyMist();

	float getSunShineThroughLevel(float x, float modelScale, float scaledDistance);
}
