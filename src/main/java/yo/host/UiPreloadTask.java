/*
 * Composite task that starts out holding one load task for the "ui" atlas, and exposes the loaded
 * atlas until release drops that task.
 */
package yo.host;

import app.task.composite.CompositeTask;
import engine.core.gl.texture.AtlasLoadTask;
import app.runtime.ui.texture.TextureAtlas;
import app.display.SceneRenderer;

/**
 * Loads the UI atlas (controls, icons, fonts of the screen) before the first screen shows; other
 * atlases needed at start join it with {@link #add}.
 */
public class UiPreloadTask extends CompositeTask {
	private AtlasLoadTask uiAtlasTask;

	public UiPreloadTask(SceneRenderer renderer) {
		uiAtlasTask = new AtlasLoadTask(renderer, "ui");
		add(uiAtlasTask);
	}

	/**
	 * The UI atlas, once loaded.
	 */
	public TextureAtlas getAtlas() {
		return uiAtlasTask == null ? null : uiAtlasTask.getAtlas();
	}

	/**
	 * Lets go of the atlas task; the atlas itself stays with whoever took it.
	 */
	public void release() {
		// Cleared before dispose, so getAtlas returns null afterwards rather than reaching into a
		// disposed task.
		uiAtlasTask = null;
		dispose();
	}
}
