/*
 * Runs a set of child tasks as one task. Pool children run together; successive children wait in a
 * queue and enter the pool one at a time once it is empty. Adding is handed to the thread
 * controller, and addThreadSafe records per-child options and picks pool or queue. Child events
 * come back through listener objects that refresh progress and label, relay errors, and on finish
 * drop the child and call validatePool, which pulls in the next queued child or calls done. Pool,
 * queue and options belong to the composite's own thread, which several methods check.
 */
package app.task.composite;

import android.util.SparseArray;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.StringUtils;
import rs.lib.util.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeTask extends Task2 {

	/**
	 * When set, every child added from then on is treated as successive, whatever mode was asked
	 * for.
	 */
	public static boolean DEBUG_ALL_SUCCESSIVE = false;

	private static final boolean DEBUG_ASYNC_SWITCH = true;

	List<Task2> myPool;

	private List<Task2> myQueue;

	/**
	 * Per-child options keyed by the child's uin. An entry holding skipError means that child's
	 * error neither raises the composite's error event nor finishes the composite.
	 */
	SparseArray<Map<String, String>> myTaskDataMap;

	public Signal onNewTaskSignal;

	List<Task2> myStartQueue;

	Runnable processStartQueue = new StartQueueRunnable(this);

	private EventListener onChildStart = new ChildStartListener(this);

	private EventListener onChildProgress = new ProgressListener(this);

	private EventListener onChildLabelChange = new LabelListener(this);

	private EventListener onChildError = new ChildErrorListener(this);

	private EventListener onChildFinish = new ChildFinishListener(this);

	private EventListener tickChildTracking = new PoolTickListener(this);

	/**
	 * In watcher mode the composite never starts its children itself. Adding a child starts the
	 * composite, and finished children are also removed as its children.
	 */
	boolean myIsWatcher = false;

	private boolean myIsInitializing = false;

	int myFinishedTaskCount = 0;

	private boolean myIsDebugChildTracking = false;

	private Timer myDebugChildTrackTimer;

	public CompositeTask() {
		myPool = new ArrayList<Task2>();
		myQueue = new ArrayList<Task2>();
		myTaskDataMap = new SparseArray<Map<String, String>>();
		onNewTaskSignal = new Signal();
	}

	private void addActiveTaskListeners(Task2 task) {
		task.onStartSignal.add(onChildStart);
		task.onProgressSignal.add(onChildProgress);
		task.onLabelChangeSignal.add(onChildLabelChange);
		task.onErrorSignal.add(onChildError);
		task.onFinishSignal.add(onChildFinish);
	}

	/**
	 * A null child is reported and a finished child is silently ignored; a null mode means
	 * successive. A running or parallel child goes straight into the pool, and a successive one
	 * enters only an empty pool, otherwise the queue. For example, three successive adds to an
	 * idle composite leave one child pooled and two queued.
	 */
	final void addThreadSafe(Task2 task, boolean skipError, String mode) {
		if (DEBUG_ALL_SUCCESSIVE) {
			mode = "successive";
		}

		if (task == null) {
			AppLog.assertFail("CompositeTask.add(), task missing, task");
			return;
		}

		if (task.isFinished()) {
			return;
		}

		if (mode == null) {
			mode = "successive";
		}
		if (!"successive".equals(mode) && !"parallel".equals(mode)) {
			AppLog.error("CompositeTask.add(), unexpected mode: \"" + mode + "\", task is not added.");
			return;
		}

		addChild(task);

		Map<String, String> data = new HashMap<String, String>();
		if (skipError) {
			data.put("skipError", "skipError");
		}
		myTaskDataMap.put(task.getUin(), data);

		if (task.isRunning() || "parallel".equals(mode)) {
			if (myPool.indexOf(task) != -1) {
				AppLog.error("CompositeTask.add(), task is added to the pool for the second time, task=" + task + ", this=" + this);
			}
			addToPool(task);
		}
		else if ("successive".equals(mode)) {
			if (myPool.size() == 0) {
				addToPool(task);
			}
			else {
				myQueue.add(task);
			}
		}

		updateProgress();
		updateLabel();

		if (myIsWatcher && !myIsRunning) {
			start();
		}

		validatePool();
	}

	/**
	 * Listeners are attached on pool entry, so queued children report nothing until they move in.
	 * A child is started here only when the composite is running, is not a watcher and is not
	 * inside doInit, and the child is not already running.
	 */
	private void addToPool(Task2 task) {
		if (myIsDebugChildTracking) {
			AppLog.debug("addToPool(), task=" + task + ", this=" + this);
		}
		if (task.isFinished()) {
			AppLog.assertFail("task is finished: " + task + ", skipped");
			return;
		}

		if (myThread != Thread.currentThread()) {
			AppLog.error("CompositeTask.addToPool(), wrong thread"
					+ ", current=" + Thread.currentThread()
					+ ", myThread=" + myThread
					+ ", this=" + this);
		}

		myPool.add(task);
		addActiveTaskListeners(task);
		boolean shouldStart = myIsRunning && !myIsWatcher && !task.isRunning() && !myIsInitializing;
		if (shouldStart) {
			startPoolTask(task);
		}
		updateProgress();
	}

	final void removeActiveTaskListeners(Task2 task) {
		task.onStartSignal.removeListener(onChildStart);
		task.onProgressSignal.removeListener(onChildProgress);
		task.onLabelChangeSignal.removeListener(onChildLabelChange);
		task.onErrorSignal.removeListener(onChildError);
		task.onFinishSignal.removeListener(onChildFinish);
	}

	/**
	 * The new-task event is sent only if the child is running right after start().
	 */
	final void startPoolTask(Task2 task) {
		task.start();
		if (!task.isRunning()) {
			return;
		}
		NewTaskEvent event = new NewTaskEvent(task);
		onNewTaskSignal.dispatch(event);
	}

	/**
	 * Takes the label of the first pool child that has one. An empty pool clears the label; if no
	 * child has a label, the current one is kept.
	 */
	final void updateLabel() {
		if (myPool.size() == 0) {
			this.setLabel(null);
		}
		else {
			for (Task2 task : myPool) {
				String label = task.getLabel();
				if (label != null) {
					this.setLabel(label);
					break;
				}
			}
		}
	}

	/**
	 * Sums over pool children that are progressable, have units that are a number and have a
	 * nonzero total. For example, children at 3 of 10 and 5 of 20 plus a non-progressable one give
	 * progress(8, 30). Units are summed into an int, so fractional parts are dropped.
	 */
	final void updateProgress() {
		if (myPool.size() == 0) {
			progress(0, 0);
		}
		else {
			int units = 0;
			int totalUnits = 0;
			for (Task2 task : myPool) {
				if (!task.progressable || Float.isNaN(task.getUnits()) || task.getTotalUnits() == 0) {
					continue;
				}
				units += task.getUnits();
				totalUnits += task.getTotalUnits();
			}
			progress(units, totalUnits);
		}
	}

	/**
	 * Acts only on an empty pool. Finished queued children are removed and skipped; if none
	 * remain, done is called unless the composite has already finished.
	 */
	final void validatePool() {
		if (myThread != Thread.currentThread()) {
			AppLog.error("CompositeTask.validatePool(), wrong thread"
					+ ", current=" + Thread.currentThread()
					+ ", myThread=" + myThread
					+ ", this=" + this);
		}

        if (myPool == null) {
            throw new RuntimeException("myPool is null, this=" + this);
        }

		if (myPool.size() == 0) {
			Task2 nextTask = null;
			while (myQueue.size() != 0) {
				Task2 task = myQueue.remove(0);
				if (task.isFinished()) {
					remove(task);
					continue;
				}
				nextTask = task;
				break;
			}
			if (nextTask == null) {
				if (myIsFinished) {
					return;
				}
				done();
			}
			else {
				if (myPool.indexOf(nextTask) != -1) {
					AppLog.error("CompositeTask, task is added to the pool for the second time");
				}
				addToPool(nextTask);
			}
		}
	}

	public void add(Task2 task) {
		add(task, false);
	}

	/**
	 * The pool is swapped for a new list and each child is unhooked before it is cancelled, so its
	 * finish event never reaches this composite. Queued children are dropped without being
	 * cancelled.
	 */
	@Override
	protected void doCancel() {
		if (myPool.size() != 0) {
			List<Task2> list = myPool;
			myPool = new ArrayList<Task2>();
			for (Task2 task : list) {
				removeActiveTaskListeners(task);
				task.cancel();
			}
		}
		myQueue = new ArrayList<Task2>();
	}

	/**
	 * After this, pool, queue and options are null, which toString reports as disposed and doStart
	 * rejects with an exception.
	 */
	@Override
	protected void doDispose() {
		myPool.clear();
		myPool = null;
		myQueue.clear();
		myQueue = null;
		myTaskDataMap.clear();
		myTaskDataMap = null;
		super.doDispose();
	}

	/**
	 * Children still pooled at finish are unhooked and cancelled on error or cancel; otherwise
	 * they are only logged. Whenever the pool was non-empty, the queue is discarded.
	 */
	@Override
	protected void doFinish(TaskEvent event) {
		if (myThread != Thread.currentThread() && !myThreadController.isDisposed()) {
			AppLog.assertFail("CompositeTask.doFinish(), wrong thread"
					+ ", current=" + Thread.currentThread()
					+ ", myThread=" + myThread
					+ ", this=" + this
					+ ", name=" + getName());
		}

		if (myPool.size() != 0) {
			if (myError != null || isCancelled()) {
				List<Task2> list = myPool;
				myPool = new ArrayList<Task2>();
				for (Task2 task : list) {
					removeActiveTaskListeners(task);
					task.cancel();
				}
			}
			else {
				AppLog.error("CompositeTask.doFinish(), successfull finishing with running tasks");
			}
			if (myPool.size() != 0) {
				AppLog.error("CompositeTask.myPool.size() is not empty");
			}
			myQueue = new ArrayList<Task2>();
		}

		updateProgress();
	}

	@Override
	protected boolean doNeed() {
		return myIsNeed || myPool.size() != 0 || myQueue.size() != 0;
	}

	/**
	 * doInit runs with myIsInitializing set, so the children it adds are pooled but not started;
	 * processStartQueue then works from a snapshot of the pool. With no children at all, the
	 * composite finishes at once.
	 */
	@Override
	protected void doStart() {
		if (myIsDisposed) {
			String trace = AppLog.getTrace();
			AppLog.recordCrash("CompositeTask.doStart(), Task is already disposed",
					"this=" + this + ", name=" + myName + ", log...\n" + trace);
		}

		if (myPool == null) {
			throw new RuntimeException("Task is already disposed 2, this=" + this + ", name=" + myName);
		}

		myIsInitializing = true;
		doInit();
		myIsInitializing = false;

		if (myIsFinished) {
			return;
		}

		myFinishedTaskCount = 0;

		updateProgress();
		updateLabel();

		if (myIsFinished) {
			return;
		}

		if (myPool.size() == 0 && myQueue.size() == 0) {
			done();
			return;
		}
		myStartQueue = new ArrayList<Task2>(myPool.size());
		for (int i = 0; i < myPool.size(); i++) {
			myStartQueue.add(i, myPool.get(i));
		}

		processStartQueue.run();
	}

	protected void doInit() {

	}

	/**
	 * Throws once disposed. Listeners are removed only if the child was pooled, matching where
	 * addToPool attached them.
	 */
	public void remove(Task2 task) {
		if (myIsDisposed) {
			RuntimeException e = new RuntimeException("the task is disposed, task=" + this);
			throw e;
		}
		removeChild(task);

		myTaskDataMap.remove(task.getUin());

		if (myPool.remove(task)) {
			removeActiveTaskListeners(task);
		}
		myQueue.remove(task);
		if (myPool.contains(task)) {
			AppLog.error("Pool contains task, this=" + this + ", task=" + task);
		}
		if (myQueue.contains(task)) {
			AppLog.error("Queue contains task, this=" + this + ", task=" + task);
		}
	}

	/**
	 * The timer, built with 2000L, is created once on the first change, and this method never
	 * stops it.
	 */
	public void setDebugChildTracking(boolean value) {
		if (myIsDebugChildTracking == value) {
			return;
		}

		myIsDebugChildTracking = value;
		if (myDebugChildTrackTimer == null) {
			myDebugChildTrackTimer = new Timer(2000L);
			myDebugChildTrackTimer.dispatcher.add(tickChildTracking);
			myDebugChildTrackTimer.start();
		}
	}

	public void setWatcher(boolean value) {
		myIsWatcher = value;
	}

	@Override
	public String toString() {
		String res = "CompositeTask, name=" + myName;
		if (myPool == null) {
			res += ", disposed";
			return res;
		}
		if (myPool.size() == 0) {
			res += ", no children";
			return res;
		}

		for (Task2 child : myPool) {
			res += StringUtils.indent("\nchild=" + child.toString());
		}
		return res;
	}

	public void add(final Task2 task, final boolean skipError) {
		add(task, skipError, "parallel");
	}

	public void add(final Task2 task, final boolean skipError, final String mode) {
		myThreadController.execute(new AddTaskRunnable(this, task, skipError, mode));
	}

}
