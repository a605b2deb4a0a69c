/*
 * Passes the renderer and path to AtlasLoadTask unchanged and adds no loading logic of its own.
 */
package app.core.ui.atlas;

import app.display.SceneRenderer;
import engine.core.gl.texture.AtlasLoadTask;

/**
 * Loads the atlas of the sky (clouds, sun, moon, stars).
 */
public class SkyAtlasTask extends AtlasLoadTask {

	public SkyAtlasTask(SceneRenderer renderer, String path) {
		super(renderer, path);
	}

}
