/*
 * An AtlasTask whose constructors pass the renderer, path and isAssets flag straight through, and
 * whose loaded library is handed out typed as a sprite tree.
 */
package app.runtime.visual.sprite;

import app.display.SceneRenderer;
import engine.core.gl.texture.AtlasTask;
import engine.gl.sprite.tree.SpriteTree;

/**
 * Loads a sprite tree: the atlas at the path with the display tree described over it.
 */
public class SpriteTreeLoadTask extends AtlasTask {

	public SpriteTreeLoadTask(SceneRenderer renderer, String path) {
		super(renderer, path);
	}

	public SpriteTreeLoadTask(SceneRenderer renderer, String path, boolean isAssets) {
		super(renderer, path, isAssets);
	}

	public SpriteTree getSpriteTree() {
		return getLibrary();
	}

}
