/*
 * Creates the landscape object for an id. ClassicSkyLandscape is built directly; any other
 * registered class is created by reflection, initialised with the stage and info, and given its
 * preload task as a child. An id missing from the collection finishes with an error.
 */
package yo.lib.yogl.stage.landscape;

import app.task.composite.TaskEvent;
import core.lib.LibError;

import yo.lib.yogl.stage.YoStage;

public class LandscapeClassLoadTask extends LandscapeLoadTask {
	private String myLandscapeId;

	public LandscapeClassLoadTask(YoStage yostage, String landscapeId) {
		super(yostage, landscapeId);
		myLandscapeId = landscapeId;
		
		myName = "LandscapeClassLoadTask, landscapeId=" + landscapeId;
	}

	@Override
	protected void doFinish (TaskEvent event) {
		super.doFinish(event);
		
		// A cancelled task that has started disposes its landscape and clears the field, so no
		// half-loaded landscape is left behind.
		if (isCancelled() && isStarted()) {
			landscape.dispose();
			landscape = null;
		}
	}


	@Override
	protected void doInit() {
		super.doInit();
		LandscapeInfo info = LandscapeInfoCollection.geti().get(myLandscapeId);
		if (info == null)
		{
			errorFinish(new LibError("error", "LandscapeClassLoadTask.doInit(), LandscapeInfo not found, id=" + myLandscapeId));
			return;
		}
		Class<? extends Landscape> landscapeClass = info.getLandscapeClass();
		if(landscapeClass == ClassicSkyLandscape.class)
		{
			landscape = new ClassicSkyLandscape(myYoStage);
		}
		else
		{
			try {
				// newInstance needs an accessible no-argument constructor. If it fails, the task
				// finishes with an error and the exception is then rethrown.
				landscape = landscapeClass.newInstance();
			}
			catch (InstantiationException e) {
				errorFinish(new LibError(e));
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			catch (IllegalAccessException e) {
				errorFinish(new LibError(e));
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			landscape.init(myYoStage, info);
			add(landscape.createPreloadTask(myYoStage), false);
		}
	}

}
