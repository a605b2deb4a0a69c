/*
 * Drives a Thunderbolt on the paused main looper, where timed callbacks run only when the test
 * moves the clock, and records the order of its three callbacks.
 */
package yo.lib.yogl.stage.model.thunder;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.thread.HandlerThreadController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lightning bolt's steps in time: it waits its start delay, flashes for the flash duration and
 * finishes at the end of its lifetime; disposed while flashing it ends the flash first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThunderboltTest {

	/**
	 * Hangs a callback on each of the bolt's three hooks that appends its step name, and returns
	 * the one list they share, so a test can read both which steps ran and their order.
	 */
	private static List<String> record(Thunderbolt bolt) {
		final List<String> steps = new ArrayList<>();
		bolt.onFlashStart = new Thunderbolt.Callback() {
			public void run(Thunderbolt b) { steps.add("flashStart"); }
		};
		bolt.onFlashEnd = new Thunderbolt.Callback() {
			public void run(Thunderbolt b) { steps.add("flashEnd"); }
		};
		bolt.onFinish = new Thunderbolt.Callback() {
			public void run(Thunderbolt b) { steps.add("finish"); }
		};
		return steps;
	}

	/**
	 * In paused looper mode this moves the main looper's clock forward by ms and runs every task
	 * that fell due in that time.
	 */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void boltFlashesThenFinishes() {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		// The bolt has not flashed at 150 ms and is flashing at 250 ms, so its flash starts
		// between the two. By 650 ms it has ended and finished. Its power reads back as 0.8 while
		// it flashes.
		Thunderbolt bolt = new Thunderbolt(0.8f, 200, 300, 100);
		List<String> steps = record(bolt);
		bolt.start();

		advance(150);
		assertTrue(steps.isEmpty());
		assertFalse(bolt.isFlash());

		advance(100);
		assertEquals(List.of("flashStart"), steps);
		assertTrue(bolt.isFlash());
		assertEquals(0.8f, bolt.getPower(), 0);

		advance(400);
		assertEquals(List.of("flashStart", "flashEnd", "finish"), steps);
		assertFalse(bolt.isFlash());
	}

	@Test
	public void boltDisposedWhileFlashingEndsItsFlash() {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		Thunderbolt bolt = new Thunderbolt(1, 10, 500, 300);
		List<String> steps = record(bolt);
		bolt.start();
		// At 50 ms the bolt is already flashing. Dispose then runs flashEnd and finish at once,
		// and a further second of clock time adds no step, so nothing is left scheduled.
		advance(50);
		bolt.dispose();
		assertEquals(List.of("flashStart", "flashEnd", "finish"), steps);
		advance(1000);
		assertEquals(3, steps.size());
	}
}
