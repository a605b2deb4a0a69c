/*
 * Finish callback for the armature load: it removes that task from the composite preload task, but
 * a non-cancelled finish whose task field or registry is null is reported and the task is left in
 * place.
 */
package app.town.cars;

import app.runtime.AppLog;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class ArmatureLoadListener implements Task2.TaskFinishListener {
	final AmericanaStreetLife life;
	final CompositeTask preloadTask;
	
	ArmatureLoadListener (AmericanaStreetLife life, CompositeTask preloadTask)
	{
		this.life = life;		
		this.preloadTask = preloadTask;
	}

	@Override
	public void onFinish(TaskEvent event) 
	{
		if (!event.getTask ().isCancelled ())
		{
			if (life.myArmatureFactoryCollectionLoadTask == null)
			{
				AppLog.logAnalyticsAssert ("myArmatureFactoryCollectionLoadTask is null", "error=" + event.getTask ().getError () + ", log...\n" + AppLog.getTrace());
				return;
			}
			
			if (life.myArmatureFactoryCollectionLoadTask.registry == null)
			{
				AppLog.assertNoBreak ();
				return;
			}
		}		
		
		// A cancelled task reaches this removal directly, skipping both null checks.
		preloadTask.removeChild(life.myArmatureFactoryCollectionLoadTask);
	}
			
};
