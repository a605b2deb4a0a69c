/*
 * When attached, places two eggs from the stage's egg hunt model in the content container at fixed
 * vector coordinates, each scaled to the landscape and given its own distance.
 */
package landscape.ambient;

import app.display.DisplayContainer;

import yo.lib.yogl.effects.eggHunt.Egg;
import yo.lib.yogl.effects.eggHunt.EggActor;
import yo.lib.yogl.effects.eggHunt.EggHuntModel;
import yo.lib.yogl.stage.landscape.LandscapePart;

/**
 * Hides the two village eggs of the egg hunt: one by the house, one in the grass.
 */
public class EggHuntPart extends LandscapePart {

	@Override
	protected void doAttach() {
		EggHuntModel model = stageModel.eggHuntModel;
		float vs = getVectorScale();
		DisplayContainer c = getContentContainer();
		// Coordinates are landscape vector units, converted by setLandscapeVectorCoordinates.
		addEgg(c, model.getEgg(EggHuntModel.ID_VILLAGE_1), 420f, 905f, vs, 450);
		addEgg(c, model.getEgg(EggHuntModel.ID_VILLAGE_2), 760f, 940f, vs, 350);
	}

	private void addEgg(DisplayContainer c, Egg egg, float x, float y, float vectorScale, float distance) {
		EggActor actor = new EggActor(egg, getLandscape());
		actor.setLandscapeVectorCoordinates(c, x, y);
		// Eggs are drawn at 0.65 of the vector scale, e.g. 0.65 at scale 1 and 1.3 at scale 2.
		actor.setScale(vectorScale * 0.65f);
		actor.distance = distance;
		c.addChild(actor);
	}
}
