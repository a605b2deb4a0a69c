/*
 * Composite task that loads the landscape with a given id and installs it on the stage. doInit
 * adds a single child load task from LandscapeLoadTaskFactory. When that task finishes,
 * onLoadFinish sets the stage's preview flag, passes the loaded landscape to YoStage.setLandscape
 * and asks the display to render.
 */
package yo.lib.yogl.stage;

import com.crashlytics.android.Crashlytics;

import app.runtime.AppLog;
import app.task.composite.CompositeTask;
import app.task.composite.Task2.TaskFinishListener;
import app.task.composite.TaskEvent;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeLoadTask;
import yo.lib.yogl.stage.landscape.LandscapeLoadTaskFactory;

public class YoStageLandscapeSelectTask extends CompositeTask {

	public YoStageLandscapeSelectTask(YoStage yoStage, String landscapeId) {
		super();
		myYoStage = yoStage;
		myLandscapeId = landscapeId;
		setName("YoStageLandscapeSelectTask, landscapeId=" + landscapeId);
	}

	public String getLandscapeId() {
		return myLandscapeId;
	}

	@Override
	protected void doInit() {
		// With a null id, no child task is added.
		if (myLandscapeId == null) {
			AppLog.assertFail("YoStageLandscapeSelectTask.doInit(), landscapeId=null, skipped");
			return;
		}
		myLandscapeLoadTask = LandscapeLoadTaskFactory.build(myYoStage, myLandscapeId);
		myLandscapeLoadTask.onFinishCallback = onLoadFinish;
		add(myLandscapeLoadTask);
	}

	/**
	 * Must be set before the load finishes; it takes effect only when the load succeeds.
	 */
	public boolean preview = false;
	
	private TaskFinishListener onLoadFinish = new TaskFinishListener() {
		@Override
		public void onFinish(TaskEvent e) {
			if (myLandscapeLoadTask == null) {
				Crashlytics.logException(new IllegalStateException("myLandscapeLoadTask is null"));
				return;
			}
			// A cancelled load leaves the stage's landscape unchanged.
			if(myLandscapeLoadTask.isCancelled()) {
				myLandscapeLoadTask = null;
				return;
			}
			myYoStage.landscapePreview = preview && myLandscapeLoadTask.isSuccess();
			Landscape landscape = myLandscapeLoadTask.landscape;
			// If the load task holds no landscape, setLandscape substitutes the stage's stub.
			myYoStage.setLandscape(landscape);
			myLandscapeLoadTask = null;
			myYoStage.getRenderer().getContext().getDisplay().requestRender();
		}
	};
	
	private LandscapeLoadTask myLandscapeLoadTask;
	private final String myLandscapeId;
	private final YoStage myYoStage;
}
