/*
 * Base task with a lifecycle of start, optional error, finish and dispose, reported through five
 * signals and an owner callback. start sets the flags and dispatches the start event, then runs
 * startWork on the task's own thread, posting it there when called from another thread; startWork
 * skips doStart when doNeed is false. Subclasses do their work in doStart and end with done,
 * errorFinish or cancel. errorFinish only raises an error event and leaves finishing to the
 * event's callbacks. finish runs doFinish, the owner callback and the finish signal in that order,
 * and holds back any dispose asked for meanwhile.
 */
package app.task.composite;

import android.support.annotation.CallSuper;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Signal;
import app.thread.ThreadController;
import app.thread.ThreadRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task base: start, progress, label, error and finish, told through signals. A task belongs to
 * the thread it was created on; its signals are dispatched there.
 */
public class Task2 {

	public static interface TaskFinishListener {
		void onFinish(TaskEvent event);
	}

	/**
	 * Shared across threads, hence atomic; the first task made gets uin 1.
	 */
	private static final AtomicInteger ourUinCounter = new AtomicInteger();

	public Signal onStartSignal = new Signal();

	public Signal onProgressSignal = new Signal();

	public Signal onLabelChangeSignal = new Signal();

	public Signal onErrorSignal = new Signal();

	public Signal onFinishSignal = new Signal();

	/**
	 * Called once the finish signal has been dispatched.
	 */
	public TaskFinishListener onFinishCallback;

	/**
	 * Where the task was made, for reports of tasks that never finish.
	 */
	public Exception constructionStack = new Exception("Task construction stack");

	public boolean userCanRetryAfterError = true;

	/**
	 * False when the task's progress should not count in the progress of its composite.
	 */
	public boolean progressable = true;

	public ThreadController myThreadController;

	public Thread myThread;

	public String myName;

	public String myLabel;

	public LoaderError myError;

	public TaskEvent myErrorEvent;

	public boolean myIsStarted = false;

	public boolean myIsRunning = false;

	public boolean myIsFinished = false;

	public boolean myIsCancelled = false;

	public boolean myIsDisposed = false;
	/**
	 * Set only while finish runs the owner callback and the finish signal; dispose defers to it
	 * through myIsDisposePending.
	 */
	private boolean myIsFinishing = false;
	private boolean myIsDisposePending = false;

	/**
	 * Read by doNeed; false makes start finish the task at once with success, without calling
	 * doStart.
	 */
	public boolean myIsNeed = true;

	/**
	 * Unique per task, used in toString and in ResultTask's thread name.
	 */
	private final int myUin = ourUinCounter.incrementAndGet();

	private long myStartMs;

	private int myUnits;

	private int myTotalUnits;

	private List<Task2> myChildren;

	public Task2() {
		myThread = Thread.currentThread();
		myThreadController = ThreadRegistry.current();
		if (myThreadController == null && App.getInstance() != null) {
			// A task made on a plain worker thread (the host's executor) belongs to the main thread.
			myThreadController = App.getInstance().mainThreadController;
			myThread = myThreadController.getThread();
		}
		// Without either controller, the task keeps a null controller and start runs startWork on
		// the calling thread.
		if (myThreadController == null) {
			AppLog.error("Task2(), no thread controller for thread " + myThread);
		}
	}

	public void start() {
		if (myIsDisposed) {
			AppLog.error("Task2.start(), task is disposed, task=" + this);
			return;
		}
		if (myIsRunning) {
			AppLog.error("Task2.start(), task is already running, task=" + this);
			return;
		}
		// A finished task may be started again: the flags, error and error event from the last run
		// are cleared.
		myIsStarted = true;
		myIsRunning = true;
		myIsFinished = false;
		myIsCancelled = false;
		myError = null;
		myErrorEvent = null;
		myStartMs = System.currentTimeMillis();
		// The start event goes out on the calling thread, before any work.
		onStartSignal.dispatch(createEvent(TaskEvent.START));
		// A composite starts its children on its own thread; a child made on another thread (a
		// GL thread's task in a main-thread composite) does its work on the thread it belongs to.
		if (myThreadController != null && !myThreadController.isOnThread()) {
			myThreadController.post(new Runnable() {
				@Override
				public void run() {
					// A cancel between the post and the run clears myIsRunning, so the work never
					// starts.
					if (myIsRunning) {
						startWork();
					}
				}
			});
			return;
		}
		startWork();
	}

	private void startWork() {
		// A task that has nothing to do finishes at once, without doStart.
		if (!doNeed()) {
			done();
			return;
		}
		doStart();
	}

	/**
	 * Finishes with success, unless an error was set before.
	 */
	public void done() {
		finish();
	}

	/**
	 * Finishes with the given error. The error event goes out first; a listener that consumes it
	 * keeps the task running until the event's resolution callback is answered.
	 */
	public void errorFinish(LoaderError error) {
		// Errors are ignored unless the task is running and not finished.
		if (myIsFinished || !myIsRunning) {
			return;
		}
		myError = error;
		TaskEvent e = createEvent(TaskEvent.ERROR);
		e.resolutionCallback = new RetryOrFinishCallback(this);
		e.retryRunnable = new FinishIfRunningRunnable(this, e);
		myErrorEvent = e;
		// Only the event is raised; the task stays running, and finishing is left to the event's
		// callbacks.
		onErrorSignal.dispatch(e);
	}

	/**
	 * Raises another task's error as this task's own; the answer given to this task's event goes
	 * back to the original event.
	 */
	public void retranslateOnError(TaskEvent event) {
		myError = event.getTask().getError();
		TaskEvent e = createEvent(TaskEvent.ERROR);
		e.resolutionCallback = new ForwardCallback(this, event);
		e.retryRunnable = new ResolveRunnable(this, e, event);
		myErrorEvent = e;
		onErrorSignal.dispatch(e);
	}

	public void cancel() {
		if (myIsFinished || myIsCancelled) {
			return;
		}
		myIsCancelled = true;
		// A task cancelled before it starts never finishes here; a later start clears the flag
		// again.
		if (!myIsRunning) {
			return;
		}
		doCancel();
		// finish sees myIsCancelled, so isSuccess is false for the finish listeners.
		finish();
	}

	/**
	 * Ends the task with its current state: success, error or cancelled.
	 */
	public void finish() {
		if (myIsFinished) {
			return;
		}
		// The flags change before doFinish, so isSuccess and isFinished already hold their final
		// values inside it and in the listeners.
		myIsRunning = false;
		myIsFinished = true;
		TaskEvent e = createEvent(TaskEvent.FINISH);
		// Only an error finish carries a resolutionCallback; a success or cancel finish has none.
		if (myError != null) {
			e.resolutionCallback = new RetryOrFinishCallback(this);
		}
		doFinish(e);
		// The owner's callback runs before the listeners hear of the finish: it may add work to
		// the parent (a follow-up download) before the parent decides it is done. A dispose from
		// the callback waits until the listeners have heard.
		myIsFinishing = true;
		if (onFinishCallback != null) {
			onFinishCallback.onFinish(e);
		}
		onFinishSignal.dispatch(e);
		myIsFinishing = false;
		// Also covers a dispose asked for by a finish-signal listener.
		if (myIsDisposePending) {
			myIsDisposePending = false;
			dispose();
		}
	}

	/**
	 * Runs the task again after an error, running or finished; doRetry does the work again.
	 */
	public void retry(boolean skip) {
		// Resets the flags without the start signal, the disposed check or doNeed; the default
		// doRetry calls doStart on the calling thread.
		myError = null;
		myErrorEvent = null;
		myIsFinished = false;
		myIsCancelled = false;
		myIsRunning = true;
		doRetry(skip);
	}

	public void dispose() {
		if (myIsDisposed) {
			return;
		}
		// Called during finish: the dispose runs at the end of finish instead.
		if (myIsFinishing) {
			myIsDisposePending = true;
			return;
		}
		doDispose();
		myIsDisposed = true;
	}

	/**
	 * Stores the counts and dispatches them unchecked: progress(3, 10) sends an event with
	 * progress 3 and total 10, and units above the total pass as they are.
	 */
	public void progress(int units, int totalUnits) {
		myUnits = units;
		myTotalUnits = totalUnits;
		TaskEvent e = createEvent(TaskEvent.PROGRESS);
		e.progress = units;
		e.total = totalUnits;
		onProgressSignal.dispatch(e);
	}

	public void addChild(Task2 task) {
		if (myChildren == null) {
			myChildren = new ArrayList<Task2>();
		}
		myChildren.add(task);
	}

	public void removeChild(Task2 task) {
		if (myChildren != null) {
			myChildren.remove(task);
		}
	}

	public List<Task2> getChildren() {
		if (myChildren == null) {
			myChildren = new ArrayList<Task2>();
		}
		return myChildren;
	}

	protected void log(String format, Object... args) {
		// Locale.US keeps number formatting the same on every device locale: %.1f of 1.5 prints
		// 1.5, not 1,5.
		AppLog.debug(myName + ": " + String.format(Locale.US, format, args));
	}

	protected TaskEvent createEvent(String type) {
		TaskEvent e = new TaskEvent(type);
		e.setTarget(this);
		return e;
	}

	protected void doStart() {
	}

	protected void doCancel() {
	}

	protected void doFinish(TaskEvent event) {
	}

	protected void doRetry(boolean skip) {
		// Without a retry of its own the task does its work again.
		doStart();
	}

	/**
	 * Subclasses must call through so the signals and the finish callback are cleared.
	 */
	@CallSuper
	protected void doDispose() {
		onStartSignal.clear();
		onProgressSignal.clear();
		onLabelChangeSignal.clear();
		onErrorSignal.clear();
		onFinishSignal.clear();
		onFinishCallback = null;
	}

	protected boolean doNeed() {
		return myIsNeed;
	}

	public LoaderError getError() {
		return myError;
	}

	public TaskEvent getErrorEvent() {
		return myErrorEvent;
	}

	public ThreadController getThreadController() {
		return myThreadController;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}

	public String getLabel() {
		return myLabel;
	}

	public void setLabel(String label) {
		// Null-safe comparison: setting the same label again, or null twice, dispatches nothing.
		if (label == null ? myLabel == null : label.equals(myLabel)) {
			return;
		}
		myLabel = label;
		onLabelChangeSignal.dispatch(createEvent(TaskEvent.LABEL_CHANGE));
	}

	public int getUin() {
		return myUin;
	}

	public long getStartMs() {
		return myStartMs;
	}

	public int getUnits() {
		return myUnits;
	}

	public int getTotalUnits() {
		return myTotalUnits;
	}

	public boolean isStarted() {
		return myIsStarted;
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isFinished() {
		return myIsFinished;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	/**
	 * Finished without error and not cancelled.
	 */
	public boolean isSuccess() {
		// A cancelled task with no error still reports false, and so does an error finish.
		return myIsFinished && !myIsCancelled && myError == null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", name=" + myName + ", uin=" + myUin;
	}
}
