/*
 * Adds small atlas pictures to a ClassicCloudField, either into a random cloud or at a random spot
 * in the upper half of the field. Both paths build the picture through createPicture(), which
 * yields nothing until atlas is set, so no picture spawns earlier.
 */
package yo.lib.yogl.stage.sky.clouds.classicCloudField;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.runtime.ui.texture.TextureAtlas;

import rs.lib.util.RandomUtils;

/**
 * Small pictures that show up in the cloud field for fun. The atlas is set once it is loaded;
 * before that nothing spawns.
 */
public class AmelieClouds {
	public static final String REGION_PREFIX = "amelie";
	public static final int REGION_COUNT = 3;

	public TextureAtlas atlas;
	private final ClassicCloudField myField;

	AmelieClouds(ClassicCloudField field) {
		myField = field;
	}

	private TexturedQuad createPicture() {
		if (atlas == null) return null;
		// Regions are named "amelie1" to "amelie3"; a missing region yields no picture.
		TextureRegion region = atlas.getRegion(REGION_PREFIX + RandomUtils.randomInt(1, REGION_COUNT));
		if (region == null) return null;
		return new TexturedQuad(region);
	}

	/**
	 * Puts a picture over one of the clouds.
	 */
	public void spawnInRandomCloud() {
		DisplayObject cloud = myField.getRandomCloud();
		// Nothing happens when the field has no clouds or the chosen cloud is not a container.
		if (!(cloud instanceof DisplayContainer)) return;
		TexturedQuad picture = createPicture();
		if (picture == null) return;
		((DisplayContainer) cloud).addChild(picture);
	}

	/**
	 * Puts a picture at a random place of the field.
	 */
	public void spawnSurprise() {
		TexturedQuad picture = createPicture();
		if (picture == null) return;
		float w = myField.getWidth();
		float h = myField.getHeight();
		// An unsized field gets no picture; the one just created is dropped.
		if (Float.isNaN(w) || Float.isNaN(h)) return;
		picture.setX(RandomUtils.randomFloat(0, w));
		// Only the upper half of the field is used for y.
		picture.setY(RandomUtils.randomFloat(0, h / 2));
		myField.addChild(picture);
	}
}
