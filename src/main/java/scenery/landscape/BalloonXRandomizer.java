/*
 * Picks a horizontal spawn position for fiesta balloons, skipping the 350–650 vector-unit band in
 * the middle, and converts it to screen units.
 */
package scenery.landscape;

import yo.lib.yogl.stage.landscape.parts.balloon.BalloonsPart;
import rs.lib.util.RandomUtils;

class BalloonXRandomizer extends BalloonsPart.FiestaSpawnScreenXRandomizer {

	final ValleyLandscape landscape;
	
	BalloonXRandomizer(ValleyLandscape l, BalloonsPart owner) {
		super(owner);
		landscape = l;
	}

	@Override
	public float randomize() {
		float minX = 0;
		float maxX = 0;
		
		// Left band with 40% odds, right band otherwise.
		boolean oneOrTwo = Math.random() < 0.4;
		float vs = 0;
		float x = 0;
		if(oneOrTwo){
			minX = 0;
			maxX = 350f;
			x = RandomUtils.randomFloat(minX, maxX);
			vs = landscape.getVectorScale();
		} else {
			minX = 650f;
			maxX = 1280f;
			x = RandomUtils.randomFloat(minX, maxX);
			vs = landscape.getVectorScale();
		}
		// For example, x = 300 with vector scale 2 returns 600.
		return x * vs;
	}
	
}
