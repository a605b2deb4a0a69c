/*
 * Passes renderer, path and isAssets flag straight through to SeasonLoadTask and adds no
 * behaviour.
 */
package app.runtime.graphics.spritetree;

import app.display.SceneRenderer;

/**
 * Loads a season sprite tree that comes with the app (isAssets) or sits in a landscape folder.
 */
public class AssetsLoadTask extends SeasonLoadTask {

	public AssetsLoadTask(SceneRenderer renderer, String path, boolean isAssets) {
		super(renderer, path, isAssets);
	}

}
