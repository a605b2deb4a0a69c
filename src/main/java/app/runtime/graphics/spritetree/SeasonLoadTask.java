/*
 * A SpriteTreeLoadTask named for season trees that forwards renderer, path and isAssets flag and
 * adds no behaviour.
 */
package app.runtime.graphics.spritetree;

import app.display.SceneRenderer;
import app.runtime.visual.sprite.SpriteTreeLoadTask;

/**
 * Loads the sprite tree of one season of a landscape.
 */
public class SeasonLoadTask extends SpriteTreeLoadTask {

	public SeasonLoadTask(SceneRenderer renderer, String path, boolean isAssets) {
		super(renderer, path, isAssets);
	}

}
