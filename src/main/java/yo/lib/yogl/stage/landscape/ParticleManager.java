/*
 * Keeps particles in a list in insertion order. add() evicts from the front until there is room,
 * taking each evicted particle off its parent and disposing it; dispose() does the same for all of
 * them.
 */
package yo.lib.yogl.stage.landscape;

import app.display.DisplayObject;

import java.util.ArrayList;

/**
 * Keeps the particles thrown into a landscape (gifts and the like) below a limit: when a new one
 * comes and the limit is reached, the oldest is taken off the landscape.
 */
public class ParticleManager {
	public static final int MAX_PARTICLES = 60;

	private final Landscape myLandscape;
	private final ArrayList<DisplayObject> myParticles = new ArrayList<>();

	public ParticleManager(Landscape landscape) {
		myLandscape = landscape;
	}

	public void add(DisplayObject particle) {
		// For example, with 60 held, adding a 61st removes the oldest first, leaving 60.
		while (myParticles.size() >= MAX_PARTICLES) {
			removeParticle(myParticles.remove(0));
		}
		myParticles.add(particle);
	}

	public int getCount() {
		return myParticles.size();
	}

	private static void removeParticle(DisplayObject dob) {
		if (dob.parent != null) dob.parent.removeChild(dob);
		// Guarded so a particle already disposed elsewhere is not disposed twice.
		if (!dob.isDisposed()) dob.dispose();
	}

	public void dispose() {
		for (DisplayObject dob : myParticles) removeParticle(dob);
		myParticles.clear();
	}

	@Override
	public String toString() {
		return "ParticleManager, landscape=" + myLandscape + ", count=" + myParticles.size();
	}
}
