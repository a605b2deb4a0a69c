/*
 * Colours a balloon symbol at random, picking an envelope colour and a different stripe colour
 * from one fixed palette. The envelope is looked up as "color" first, then "body"; missing
 * children are skipped.
 */
package yo.lib.yogl.stage.landscape.parts.balloon;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.model.YoStageModel;

/**
 * Gives a new balloon symbol its colours: the envelope ("color" or "body" child) gets one of the
 * balloon colours, the stripes ("color2") another.
 */
public class BalloonFactory {
	public static final int[] COLORS = {0xe53935, 0xfdd835, 0x43a047, 0x1e88e5, 0x8e24aa, 0xfb8c00, 0xffffff};

	private final YoStageModel myModel;

	public BalloonFactory(YoStageModel model) {
		myModel = model;
	}

	public void randomiseBalloon(DisplayContainer dob) {
		// The upper bound COLORS.length - 1 is passed as the last index, so any palette entry can
		// be chosen.
		int i = RandomUtils.randomInt(0, COLORS.length - 1);
		DisplayObject body = dob.getChildByName("color");
		if (body == null) body = dob.getChildByName("body");
		if (body != null) body.setColorLight(COLORS[i]);
		DisplayObject stripes = dob.getChildByName("color2");
		// The offset added to i is at least 1 and below COLORS.length, so after the modulo the
		// stripes never match the envelope; with 7 colours, i = 6 and a random 0 gives index 0.
		if (stripes != null) stripes.setColorLight(COLORS[(i + 1 + RandomUtils.randomInt(0, COLORS.length - 2)) % COLORS.length]);
	}
}
