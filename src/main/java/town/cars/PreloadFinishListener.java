/*
 * Finish callback that SecondLineStreetLife attaches to its armature load task, holding the street
 * life and the composite preload group that contains that task. When the finishing task was
 * cancelled, or the armature task has a registry, it removes the armature task from the group. In
 * any other case it leaves the group unchanged and raises an assertion through AppLog.
 */
package town.cars;

import app.runtime.AppLog;

import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class PreloadFinishListener implements Task2.TaskFinishListener {
	PreloadFinishListener(SecondLineStreetLife life, CompositeTask group) {
		streetLife = life;
		loadTaskGroup = group;
	}

	@Override
	public void onFinish(TaskEvent event) {
		// a load that finished without being cancelled must have produced a registry
		if (event.getTask().isCancelled() || streetLife.myArmatureFactoryCollectionLoadTask.registry != null) {
			loadTaskGroup.removeChild(streetLife.myArmatureFactoryCollectionLoadTask);
		} else {
			AppLog.assertNoBreak();
		}
	}

	final SecondLineStreetLife streetLife;
	final CompositeTask loadTaskGroup;
}
