/*
 * Tweens a DisplayContainer's alpha to 0 over 400 ms and moves the main looper's fake clock with
 * idleFor, so the tween's timer steps run without real waiting. finished counts onFinish calls and
 * starts at 0 in each test's new instance.
 */
package app.tween;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.display.DisplayContainer;
import app.thread.HandlerThreadController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tweens step with the thread's timer: the value moves with elapsed time, ends on the target,
 * and only a tween that reached its end tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TweenTest {

	private DisplayContainer target;
	private int finished;

	@Before
	public void setUp() {
		// Built on the main looper, whose fake time advance() moves.
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		target = new DisplayContainer();
	}

	private Tween alphaTween(float to) {
		Tween tween = Tween.create(target, "alpha");
		tween.setDuration(400);
		tween.setValues(to);
		tween.addListener(new TweenListener() {
			@Override
			public void onFinish(TweenEvent event) {
				finished++;
			}
		});
		return tween;
	}

	private static void advance(long ms) {
		// Runs every main-looper task due within the next ms of fake time, which is what steps the
		// tween.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void valueFollowsElapsedTimeAndStopsOnTarget() {
		Tween tween = alphaTween(0);
		tween.start();
		assertTrue(tween.isRunning());

		advance(200);
		// After 200 of 400 ms, alpha is about halfway down to 0; the 0.06 tolerance lets the value
		// be off from exact 0.5.
		assertEquals(0.5f, target.getAlpha(), 0.06f);
		assertEquals(0, finished);

		// 200 + 300 = 500 ms is past the 400 ms duration, so alpha is exactly on the target and
		// the listener has run once.
		advance(300);
		assertEquals(0f, target.getAlpha(), 0.0001f);
		assertFalse(tween.isRunning());
		assertEquals(1, finished);
	}

	@Test
	public void cancelledTweenKeepsItsValueAndTellsNobody() {
		Tween tween = alphaTween(0);
		tween.start();
		advance(100);
		// Cancelled after 100 of 400 ms, so alpha is still above 0.5 when it is read below.
		tween.cancel();
		float stopped = target.getAlpha();
		advance(500);
		// 500 more ms don't move the value after cancel, and finished stays 0.
		assertEquals(stopped, target.getAlpha(), 0.0001f);
		assertTrue(stopped > 0.5f);
		assertEquals(0, finished);
	}

}
