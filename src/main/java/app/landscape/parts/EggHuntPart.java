/*
 * Puts egg 6 of the stage model's egg hunt into the "secondLine" container when the part attaches,
 * at fixed vector coordinates scaled by the landscape's vector scale.
 */
package app.landscape.parts;

import app.display.DisplayContainer;

import yo.lib.yogl.effects.eggHunt.Egg;
import yo.lib.yogl.effects.eggHunt.EggActor;
import yo.lib.yogl.effects.eggHunt.EggHuntModel;
import yo.lib.yogl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {

	@Override
	protected void doAttach() {
		EggHuntModel eggHuntModel = stageModel.eggHuntModel;
		float vectorScale = getVectorScale();
		DisplayContainer container = (DisplayContainer)getContentContainer().getChildByName("secondLine");
		Egg egg = eggHuntModel.getEgg(6);
		EggActor actor = new EggActor(egg, getLandscape());
		actor.setLandscapeVectorCoordinates(container, 679.85f, 850.6f);
		actor.setScale(vectorScale * 0.65f);
		actor.distance = 310;
		// Index 0 puts the actor first in the container's child order, ahead of what is already
		// there.
		container.addChildAt(actor, 0);
	}

	@Override
	protected void doDetach() {
	}
}
