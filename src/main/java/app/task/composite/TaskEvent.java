/*
 * Event of a task, carrying progress counts or the hooks for answering an error. isResolved
 * becomes true through consume or markRetry alike. markDone runs retryRunnable, and the
 * dispatch-complete hook calls markDone, so the runnable runs after each dispatch whatever the
 * resolution flag says.
 */
package app.task.composite;

import app.runtime.event.Event;

/**
 * Event of a task; its target is the task. An error event carries the callback that answers it
 * (retry or finish) and the runnable that runs once the event has been told to every listener.
 */
public class TaskEvent extends Event {

	public static final String START = "start";

	public static final String FINISH = "finish";

	public static final String ERROR = "error";

	public static final String PROGRESS = "progress";

	public static final String LABEL_CHANGE = "labelChange";

	/**
	 * Answer to an error: retry the work, or give up and finish.
	 */
	public static interface ResolutionCallback {
		void onResolved(boolean retry, boolean skip);
	}

	public int errorCount;

	public int progress;

	public int total;

	public ResolutionCallback resolutionCallback;

	/**
	 * Runs when the event is done with: after its dispatch, or when its decision is marked done.
	 */
	public Runnable retryRunnable;

	private boolean myIsResolved = false;

	public TaskEvent(String type) {
		super(type);
	}

	public Task2 getTask() {
		// Cast from the target set by Task2.createEvent; an event with any other target fails the
		// cast.
		return (Task2) myTarget;
	}

	/**
	 * A listener takes the event over: it will answer through resolutionCallback later.
	 */
	public void consume() {
		myIsResolved = true;
	}

	public boolean isResolved() {
		return myIsResolved;
	}

	public void markRetry() {
		myIsResolved = true;
	}

	public void markDone() {
		// Runs the runnable on every call, so calling markDone again repeats it.
		if (retryRunnable != null) {
			retryRunnable.run();
		}
	}

	@Override
	protected void doDispatchComplete() {
		markDone();
	}
}
