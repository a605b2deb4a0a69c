/*
 * Runs a task's work off its own thread. Starting hands onExecute to the executor given by
 * setExecutor, which must be set before start. That runnable calls doRun and then posts done
 * through the thread controller. doRun may store its outcome with setResult for getResult.
 */
package app.task.composite;

import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;

import java.util.concurrent.Executor;

public abstract class ThreadedTask<T> extends Task2 {

	private Executor myExecutor;
	
	public Runnable onExecute = new RunTaskRunnable(this);
	
	private T myResult;
	

	public ThreadedTask() {
	}
	
	@Override
	@CallSuper
	protected void doStart() {
		myExecutor.execute(onExecute);
	}
	
	@WorkerThread
	protected abstract void doRun();

	public T getResult() {
		return myResult;
	}
	
	public void setExecutor(Executor executor) {
		myExecutor = executor;
	}
	
	public void setResult(T result) {
		myResult = result;
	}

}
