/*
 * Groups four lanterns named "lantern1" to "lantern4" at distance 225 and tracks wind for them. On
 * attach it caches a wind factor and subscribes to the town landscape's wind model. WindListener
 * then recomputes the factor and notifies each LanternPart child, which reads it back through
 * getWindFactor.
 */
package app.landscape.parts;

import app.runtime.event.EventListener;
import app.runtime.ui.stick.StickMath;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class LanternsPart extends LandscapePart  {
	float windFactor;
	private EventListener windListener = new WindListener(this);
	public LanternsPart () {
		for (int i = 0; i < 4; i++) {
			String name = "lantern" + (i + 1);
			LanternPart part = new LanternPart(225,  name);
			add(part);
		}
	}
	


	@Override
	protected void doAttach () {
		windFactor = computeWindFactor();
		getWindModel().onChange.add(windListener);
	}


	@Override
	protected void doDetach () {
		getWindModel().onChange.remove(windListener);
	}



	final float computeWindFactor () {
		DynamicWindModel windModel = getWindModel();
		float windSpeed = windModel.getSpeed();
		// Speed is clamped to [-8, 8] before the drag force with 3 is computed, so a speed of 12
		// is treated as 8.
		if (Math.abs(windSpeed) > 8) {
			windSpeed = windSpeed > 0 ? 8 : -8;
		}
		return StickMath.dragForce(windSpeed, 3);
	}

	private DynamicWindModel getWindModel () {
		// The cast requires this part to sit in a TownLandscape.
		TownLandscape landscape = (TownLandscape)getLandscape();
		return landscape.getWindModel();
	}


	public float getWindFactor () {
		return windFactor;
	}
}
