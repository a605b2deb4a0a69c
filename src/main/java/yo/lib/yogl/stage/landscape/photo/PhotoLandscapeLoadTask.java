/*
 * Task that creates a PhotoLandscape for a Uri, builds its default parts, and adds the landscape's
 * preload task as a child that reports no progress. If the task ends cancelled, the landscape is
 * disposed and cleared.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.net.Uri;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.LandscapeLoadTask;

public class PhotoLandscapeLoadTask extends LandscapeLoadTask {
	private Uri myUrl;

	public PhotoLandscapeLoadTask(YoStage stage, Uri url) {
		super(stage, url.toString());
		myUrl = url;
		myName = "PhotoLandscapeLoadTask, uri:" + url;
	}
	
	@Override
	protected void doInit() {
		super.doInit();

		PhotoLandscape landscape = new PhotoLandscape(myUrl);
		landscape.cleanInit(myYoStage);

		Task2 task = landscape.createPreloadTask(myYoStage);
		task.progressable = false;
		add(task, false);
		this.landscape = landscape;
	}

	@Override
	protected void doFinish(TaskEvent event) {
		super.doFinish(event);
		if (isCancelled()) {
			if (landscape != null) {
				landscape.dispose();
				landscape = null;
			}
		}
	}
	
}
