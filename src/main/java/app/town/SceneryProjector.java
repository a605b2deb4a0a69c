/*
 * A Smoother that holds the landscape it was built for; its reset only clears that reference.
 */
package app.town;

import app.runtime.Smoother;
import yo.lib.yogl.stage.landscape.Landscape;

/**
 * Depth projector of a town landscape's street life; it belongs to that landscape until reset()
 * lets it go when the street life is disposed.
 */
public class SceneryProjector extends Smoother {
	private Landscape myLandscape;

	public SceneryProjector(Landscape landscape) {
		myLandscape = landscape;
	}

	@Override
	public void reset() {
		myLandscape = null;
	}
}
