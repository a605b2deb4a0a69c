/*
 * A composite task that, after finishing with success, asks the landscape on the stage holder's
 * debug view to play the football special event; failure, cancellation or no landscape plays
 * nothing.
 */
package app.script.special.football;

import app.MainAppController;
import app.task.composite.CompositeTask;
import app.task.composite.TaskEvent;

import yo.lib.yogl.stage.landscape.Landscape;

/**
 * Gets the football surprise ready and, once ready, plays it in the landscape shown.
 */
public class PreloadTask extends CompositeTask {
	public static final String EVENT_NAME = "football";

	private final MainAppController myController;

	public PreloadTask(MainAppController controller) {
		myController = controller;
		setName("football.PreloadTask");
	}

	@Override
	protected void doFinish(TaskEvent event) {
		// The base finish runs first; isSuccess is already settled here, since Task2.finish sets
		// the flags before it calls doFinish.
		super.doFinish(event);
		if (!isSuccess()) return;
		Landscape landscape = myController.getStageHolder().debugView.yoStage.getLandscape();
		if (landscape != null) landscape.specialEvent(EVENT_NAME);
	}
}
