/*
 * Composite task base for loading one landscape. It keeps the stage and the id, and names itself
 * after the id for logs. On finish it logs the id, the success flag and the landscape built.
 */
package yo.lib.yogl.stage.landscape;

import app.runtime.AppLog;
import app.task.composite.CompositeTask;
import app.task.composite.TaskEvent;

import yo.lib.yogl.stage.YoStage;

/**
 * Builds a landscape for the stage and waits for its preload. Subclasses create the landscape in
 * doInit() and add its preload task; on success the landscape is in the landscape field.
 */
public abstract class LandscapeLoadTask extends CompositeTask {
	public final String landscapeId;
	public Landscape landscape;
	protected YoStage myYoStage;

	public LandscapeLoadTask(YoStage yoStage, String landscapeId) {
		super();
		myYoStage = yoStage;
		this.landscapeId = landscapeId;
		setName("LandscapeLoadTask, landscapeId=" + landscapeId);
	}

	@Override
	protected void doFinish(TaskEvent event) {
		// Logging runs after the base finish.
		super.doFinish(event);
		AppLog.info("LandscapeLoadTask", "load finished, id=" + landscapeId + ", success=" + isSuccess() + ", landscape=" + landscape);
	}
}
