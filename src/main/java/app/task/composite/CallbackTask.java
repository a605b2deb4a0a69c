/*
 * A task whose start step only hands the task itself to an optional start callback; with no
 * callback, starting does nothing.
 */
package app.task.composite;

public class CallbackTask extends Task2 {
	
	
	public static interface StartCallback {
		
		public void onTaskStart(CallbackTask task);
		
	}
	
	public StartCallback callback;

	
	public CallbackTask() {
		this(null);
	}
	
	public CallbackTask(StartCallback callback) {
		this.callback = callback;
	}
	
	
	@Override
	protected void doStart() {
		if (callback != null) callback.onTaskStart(this);
	}

}
