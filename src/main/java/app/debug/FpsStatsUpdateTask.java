/*
 * Copies the renderer's fps, draw count and quad count into FpsOverlay's fields, then posts
 * textTask to the App handler only when the text view exists. Unlike the text task, it assumes
 * screen and renderer are present.
 */
package app.debug;

import app.main.view.LandscapeView;
import app.runtime.App;

class FpsStatsUpdateTask implements Runnable { 
	final FpsOverlay owner;

	FpsStatsUpdateTask (FpsOverlay owner) { super();
		this.owner = owner;
	}

	@Override
	public void run () {
		LandscapeView stageView = this.owner.activity.getGlController().getStageHolder().screen;
		this.owner.fps = stageView.renderer.getFps();
		this.owner.drawCount = stageView.renderer.getDrawCount();
		this.owner.quadCount = stageView.renderer.getQuadCount();
		if (this.owner.fpsTextView != null) {
			App.getInstance().getHandler().post(this.owner.textTask);
		}
	}
}
