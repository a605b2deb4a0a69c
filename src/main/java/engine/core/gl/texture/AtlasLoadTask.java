/*
 * Loader for atlases stored in the app assets: it only passes the renderer and path to AtlasTask,
 * which reads path.png and path.json.
 */
package engine.core.gl.texture;

import app.display.SceneRenderer;

/**
 * Loads a texture atlas whose regions and symbols stay with the screen that asked for it.
 */
public class AtlasLoadTask extends AtlasTask {

	public AtlasLoadTask(SceneRenderer renderer, String path) {
		super(renderer, path);
	}

}
