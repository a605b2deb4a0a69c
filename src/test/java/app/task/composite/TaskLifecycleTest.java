/*
 * Runs Task2 and CompositeTask on the test thread with a QueueController that holds posted work
 * until drain is called, so each test decides when queued work runs. ManualTask records start,
 * cancel and retry in a shared log and finishes only when the test calls done or errorFinish. The
 * tests cover successive children, error propagation and the skip-error flag, cancelling, and
 * errors that a listener consumes and later answers.
 */
package app.task.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.thread.AbstractThreadController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks and composites on one thread whose posted work the test runs itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskLifecycleTest {

	/**
	 * Runs posted work when drained, on the test thread.
	 */
	static class QueueController extends AbstractThreadController {
		/**
		 * Work is kept in posting order and runs only when drain is called, never from post
		 * itself.
		 */
		final List<Runnable> posted = new ArrayList<Runnable>();

		@Override
		public void post(Runnable r) {
			posted.add(r);
		}

		void drain() {
			// The list is checked on every pass, so work posted while draining also runs in the
			// same drain.
			while (!posted.isEmpty()) {
				posted.remove(0).run();
			}
		}
	}

	/**
	 * A task that stays running until the test finishes it, recording what happened to it.
	 */
	static class ManualTask extends Task2 {
		final List<String> log;
		/**
		 * Counts doRetry calls; the consumed-error test reads it to see a retry happened.
		 */
		int retries;

		ManualTask(String name, List<String> log) {
			setName(name);
			this.log = log;
		}

		@Override
		protected void doStart() {
			log.add("start " + myName);
		}

		@Override
		protected void doCancel() {
			log.add("cancel " + myName);
		}

		@Override
		protected void doRetry(boolean skip) {
			retries++;
			log.add("retry " + myName);
		}
	}

	private QueueController controller;
	private final List<String> log = new ArrayList<String>();

	@Before
	public void setUp() {
		controller = new QueueController();
		// The test thread becomes the controller's thread, so all work and the test's asserts
		// share one thread.
		controller.setThread(Thread.currentThread());
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void successiveChildrenRunOneAfterAnotherThenCompositeSucceeds() {
		CompositeTask composite = new CompositeTask();
		ManualTask a = new ManualTask("a", log);
		ManualTask b = new ManualTask("b", log);
		// "successive" makes b wait for a: only "start a" is logged after start.
		composite.add(a, false, "successive");
		composite.add(b, false, "successive");
		final List<Task2> finished = new ArrayList<Task2>();
		composite.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				finished.add(((TaskEvent) e).getTask());
			}
		});

		composite.start();
		assertEquals("[start a]", log.toString());

		a.done();
		// Runs the work queued by a's finish; b's start is checked only after this.
		controller.drain();
		assertEquals("[start a, start b]", log.toString());
		assertTrue(composite.isRunning());

		b.done();
		controller.drain();
		assertTrue(composite.isSuccess());
		assertEquals(1, finished.size());
		assertSame(composite, finished.get(0));
		assertFalse(composite.isRunning());
	}

	@Test
	public void childErrorFailsCompositeUnlessAddedWithSkipError() {
		CompositeTask failing = new CompositeTask();
		ManualTask a = new ManualTask("a", log);
		// Added without the skip flag, so a's error becomes the composite's error with the same
		// code "noConnection".
		failing.add(a);
		final List<String> errors = new ArrayList<String>();
		failing.onErrorSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				errors.add(((TaskEvent) e).getTask().getError().getCode());
			}
		});
		failing.start();
		a.errorFinish(new LoaderError("noConnection", "No connection"));
		controller.drain();

		assertTrue(a.isFinished());
		assertTrue(failing.isFinished());
		assertFalse(failing.isSuccess());
		assertEquals("noConnection", failing.getError().getCode());
		assertTrue(errors.contains("noConnection"));

		CompositeTask tolerant = new CompositeTask();
		ManualTask b = new ManualTask("b", log);
		// The true argument tolerates b's error: the composite still succeeds and has no error of
		// its own.
		tolerant.add(b, true);
		tolerant.start();
		b.errorFinish(new LoaderError("error", "Load error"));
		controller.drain();

		assertTrue(tolerant.isSuccess());
		assertNull(tolerant.getError());
	}

	@Test
	public void cancelStopsRunningChildrenAndFinishesOnce() {
		CompositeTask composite = new CompositeTask();
		ManualTask a = new ManualTask("a", log);
		ManualTask b = new ManualTask("b", log);
		composite.add(a);
		composite.add(b);
		final int[] finishes = {0};
		composite.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				finishes[0]++;
			}
		});
		composite.start();
		// Cancelled while both children are running, so both get doCancel.
		composite.cancel();
		controller.drain();
		// A second cancel of the finished composite must not fire onFinishSignal again: finishes
		// stays at 1.
		composite.cancel();

		assertTrue(log.contains("cancel a"));
		assertTrue(log.contains("cancel b"));
		assertTrue(a.isCancelled());
		assertTrue(composite.isCancelled());
		assertFalse(composite.isSuccess());
		assertEquals(1, finishes[0]);
	}

	@Test
	public void consumedErrorKeepsTaskRunningUntilAnswered() {
		ManualTask task = new ManualTask("t", log);
		final List<TaskEvent> held = new ArrayList<TaskEvent>();
		task.onErrorSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				TaskEvent te = (TaskEvent) e;
				// Consuming the error holds the task open: it stays running with the error set
				// until the callback answers.
				te.consume();
				held.add(te);
			}
		});
		task.start();
		task.errorFinish(new LoaderError("error", "Load error"));

		assertTrue(task.isRunning());
		assertNotNull(task.getError());

		// Answering true asks for a retry: doRetry runs once and the error is cleared, so a later
		// done() succeeds.
		held.get(0).resolutionCallback.onResolved(true, false);
		assertEquals(1, task.retries);
		assertNull(task.getError());
		task.done();
		assertTrue(task.isSuccess());

		// The same task is started again; the listener stores the new error event as held.get(1).
		task.start();
		task.errorFinish(new LoaderError("error", "Load error"));
		// Answering false gives no retry, and the task finishes with the "error" code still set.
		held.get(1).resolutionCallback.onResolved(false, false);
		assertTrue(task.isFinished());
		assertEquals("error", task.getError().getCode());
	}

	@Test
	public void unconsumedErrorFinishesTask() {
		ManualTask task = new ManualTask("t", log);
		final List<Boolean> finishedWithError = new ArrayList<Boolean>();
		task.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				finishedWithError.add(((TaskEvent) e).getTask().getError() != null);
			}
		});
		task.start();
		// No listener consumes the error, so errorFinish finishes the task at once, and the finish
		// listener already sees the error.
		task.errorFinish(new LoaderError("error", "Load error"));

		assertTrue(task.isFinished());
		assertEquals("[true]", finishedWithError.toString());
	}
}
