/*
 * Town ambient sound that plays the americana loop; its volume and day and night behaviour come
 * from TownAmbientSoundController.
 */
package yo.lib.sound.americana;

import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.town.TownAmbientSoundController;

/**
 * The hum of the small american town, loud by day and quiet at night.
 */
public class AmericanaAmbientSoundController extends TownAmbientSoundController {

	public AmericanaAmbientSoundController(UniversalSoundContext soundContext) {
		super(soundContext, "yolib/americana_loop_1");
	}
}
