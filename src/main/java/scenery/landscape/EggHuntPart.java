/*
 * Places one egg-hunt egg on the windmill when the part attaches; detaching does nothing.
 */
package scenery.landscape;

import app.display.DisplayContainer;
import yo.lib.yogl.effects.eggHunt.Egg;
import yo.lib.yogl.effects.eggHunt.EggActor;
import yo.lib.yogl.effects.eggHunt.EggHuntModel;
import yo.lib.yogl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {
	
	public EggHuntPart(){
		super();
	}

	@Override
	protected void doAttach() {
		EggHuntModel model = stageModel.eggHuntModel;
		float vs = getVectorScale();
		// Needs a content child named "windMill" that is a DisplayContainer, since the egg actor
		// is parented to it.
		DisplayContainer windmill = (DisplayContainer)getContentContainer().getChildByName("windMill");
		
		Egg egg = model.getEgg(5);
		EggActor a = new EggActor(egg, getLandscape());
		// Coordinates are vector units inside the windmill, and the scale follows the landscape's
		// vector scale.
		a.setLandscapeVectorCoordinates(windmill, 277.75f, 903.5f);
		a.setScale(0.65f*vs);
		a.distance = 200f;
		windmill.addChild(a);
		
	}

	@Override
	protected void doDetach() {

	}

}
