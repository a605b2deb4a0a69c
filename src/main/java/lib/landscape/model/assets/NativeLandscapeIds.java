package lib.landscape.model.assets;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * Ids of the landscapes that come with the app, in the order they are offered.
 */
public class NativeLandscapeIds {
	public static final String[] IDS = new String[] {
		LandscapeInfo.NATIVE_PREFIX + "village",
		LandscapeInfo.NATIVE_PREFIX + "valley",
		LandscapeInfo.NATIVE_PREFIX + "town",
		LandscapeInfo.NATIVE_PREFIX + "seaside",
		LandscapeInfo.NATIVE_PREFIX + "oriental",
		LandscapeInfo.NATIVE_PREFIX + "americana",
		LandscapeInfo.NATIVE_PREFIX + "airport"
	};
}
