/*
 * Keeps a scene renderer reference and detaches screens from their parent; dispose only drops the
 * renderer reference.
 */
package app.display.stage;

import app.display.SceneRenderer;
import app.runtime.ui.screen.ScreenModel;

/**
 * Draws the stage through its scene renderer and lets screens go once they are no longer shown.
 */
public class StageRenderer {

	private SceneRenderer engine;

	public StageRenderer(SceneRenderer engine) {
		this.engine = engine;
	}

	/**
	 * Takes the screen off the display tree; it stays usable and may be added again.
	 */
	public void releaseScreen(ScreenModel screen) {
		// A null screen, or one that has no parent, is left alone.
		if (screen != null && screen.parent != null) {
			screen.parent.removeChild(screen);
		}
	}

	public void dispose() {
		engine = null;
	}

}
