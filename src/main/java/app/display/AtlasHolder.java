/*
 * Holds one texture atlas reference. setAtlas replaces it, and a null is stored as given.
 */
package app.display;

import app.runtime.ui.texture.TextureAtlas;

/**
 * Keeps the texture atlas the stage's controls draw from. The atlas is owned by whoever loaded it;
 * the holder only refers to it.
 */
public class AtlasHolder {
	private TextureAtlas atlas;

	public void setAtlas(TextureAtlas atlas) {
		this.atlas = atlas;
	}
}
