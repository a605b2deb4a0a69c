/*
 * Drives Scripts by hand through a Ticker. tick sets deltaMs and dispatches onTick, so time moves
 * only when the test says. The tests check that paused time isn't counted toward a delay, that a
 * ScriptGroup starts its scripts one after another, and that cancelling the parent reaches the
 * running group.
 */
package app.runtime.script;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.thread.HandlerThreadController;
import rs.lib.time.Ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scripts run on their ticker's time only while playing; a group runs its scripts in turn, and
 * cancelling a script cancels the sub-script it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptTest {

	private Ticker ticker;

	@Before
	public void setUp() {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		ticker = new Ticker();
	}

	/**
	 * Each call is one ticker step of exactly ms milliseconds; no real clock is involved.
	 */
	private void tick(long ms) {
		ticker.deltaMs = ms;
		ticker.onTick.dispatch(null);
	}

	@Test
	public void delayCountsOnlyPlayingTime() {
		Script wait = new Script(1000);
		wait.setTicker(ticker);
		wait.start();
		tick(600);
		wait.setPlay(false);
		// Paused, so these 600 ms don't count: only 600 of 1000 ms have been played so far.
		tick(600);
		assertTrue(wait.isRunning());
		wait.setPlay(true);
		// 600 + 400 = 1000 played milliseconds, which is exactly the delay, so the script
		// completes on this tick.
		tick(400);
		assertFalse(wait.isRunning());
		assertTrue(wait.isComplete());
	}

	@Test
	public void groupRunsInTurnAndCancelReachesTheRunningChild() {
		final ArrayList<String> started = new ArrayList<String>();
		ScriptGroup group = new ScriptGroup();
		for (final String name : new String[] {"a", "b"}) {
			Script s = new Script(100) {
				@Override
				protected void doStart() {
					started.add(name);
				}
			};
			group.add(s);
		}
		Script parent = new Script();
		parent.setTicker(ticker);
		parent.start();
		// The group starts its first script at once, and b waits for a's 100 ms.
		parent.runSubScript(group);
		assertEquals("[a]", started.toString());
		// A tick of 100 ms ends a and starts b in the same tick.
		tick(100);
		assertEquals("[a, b]", started.toString());

		parent.cancel();
		assertTrue(group.isCancelled());
		tick(100);
		// No further script starts after the cancel, even though b's 100 ms have passed.
		assertEquals("[a, b]", started.toString());
	}

}
