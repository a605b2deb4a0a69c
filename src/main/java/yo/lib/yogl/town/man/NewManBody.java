/*
 * Dresses the grown man on top of AdultBody. randomise picks a hat from the felt temperature
 * unless he wears a helmet. updateHead keeps only the picked hat and colours it.
 */
package yo.lib.yogl.town.man;

import dragonBones.ArmatureFactory;

import app.color.ColorUtil;
import app.display.DisplayContainer;
import app.display.DisplayObject;

/**
 * The grown man's body: coat and, when cold, a hat (a biker's helmet instead, once selected).
 */
public class NewManBody extends AdultBody {
	/**
	 * Index 0 is left to updateHelmet; indices 1 to 3 are hats picked in randomise.
	 */
	private static final String[] HAT_NAMES = new String[] {"helmet", "businessHat", "baseballCap", "ushanka"};

	public NewManBody(NewMan man, ArmatureFactory factory) {
		super(man, factory);
	}

	@Override
	protected int[] coatColors() {
		return ManColor.COAT;
	}

	@Override
	public void randomise() {
		super.randomise();
		if (myHasHelmet) return;
		float temperature = myMan.getWeather().feelsLikeTemperature.safeValue;
		// Below -5 felt it is always the ushanka; that is never warm, so the other branches cover
		// milder weather.
		if (temperature < -5) {
			hatIndex = 3;
			hatColor = ColorUtil.pickRandom(ManColor.USHANKA);
		} else if (!myIsWarm && Math.random() < 0.3) {
			hatIndex = 1;
			hatColor = ColorUtil.pickRandom(ManColor.BUSINESS_HAT);
		} else if (myIsWarm && Math.random() < 0.3) {
			hatIndex = 2;
			hatColor = ColorUtil.pickRandom(ManColor.BASEBALL_CAP);
		} else {
			// -1 means no hat, and updateHead then removes every hat.
			hatIndex = -1;
		}
	}

	@Override
	protected void updateHead(DisplayContainer head) {
		updateHelmet(head);
		// Every hat but the picked one is removed from the head.
		for (int i = 1; i < HAT_NAMES.length; i++) {
			DisplayObject hat = head.getChildByName(HAT_NAMES[i]);
			if (hat == null) continue;
			if (hatIndex == i) hat.setColor(hatColor);
			else head.removeChild(hat);
		}
	}
}
