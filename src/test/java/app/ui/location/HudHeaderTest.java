/*
 * Checks where HudHeader sits and what progress it reports once its swipe controller is put into
 * hidden mode. The header rests at minus its content top, or at the screen's content offset once
 * one is set, and never swipes past that rest. After each move it passes its shown fraction to the
 * screen through setHudProgress. Each test builds a fresh header and screen, links them both ways
 * and sets a content top of 100.
 */
package app.ui.location;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.MainAppController;
import app.PermissionCallback;

/**
 * The HUD header slides between its place and the offset it hides at, telling the screen how far
 * it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HudHeaderTest {

	/**
	 * Empty overrides of the abstract callbacks let a HudScreenBase be built with no real app
	 * behind it.
	 */
	private static class Controller extends MainAppController {
		Controller() {
			super(null, "test");
		}

		@Override
		protected void onDisposeContent() {
		}

		@Override
		public void onStatusChanged(int status) {
		}

		@Override
		public void onPresentation(PermissionCallback callback) {
		}

		@Override
		public void onHostChanged(PermissionCallback callback) {
		}
	}

	private static class Screen extends HudScreenBase {
		/**
		 * NaN until the header first reports, so a test that expects 0 or 1 fails if no report
		 * came at all.
		 */
		float progress = Float.NaN;

		Screen() {
			super(new Controller());
		}

		@Override
		protected void createChildren() {
		}

		@Override
		public void setHudProgress(float progress) {
			this.progress = progress;
		}
	}

	private Screen screen;
	private HudHeader header;

	@Before
	public void setUp() {
		screen = new Screen();
		header = new HudHeader(screen);
		// The screen needs its header too; the test expects a later setContentOffset on the screen
		// to move the header.
		screen.hud = header;
		header.setContentTop(100);
	}

	@Test
	public void hiddenHeaderRestsAtItsContentTopOrTheScreensOffset() {
		header.getSwipeController().setMode(HudHeader.MODE_HIDDEN);
		// With no content offset the hidden rest is minus the content top, here -100, and that
		// counts as progress 0.
		assertEquals(-100, header.getY(), 0);
		assertEquals(0, screen.progress, 0);

		screen.setContentOffset(-150);
		assertEquals(-150, header.getY(), 0);

		header.getSwipeController().setOffset(-75);
		// -75 lies half way between 0 and the -150 rest, so the header is half shown.
		assertEquals(0.5f, screen.progress, 1e-6);
		header.getSwipeController().setOffset(-400);
		// An offset past the rest is held at -150.
		assertEquals(-150, header.getY(), 0);
	}

	@Test
	public void zeroOffsetKeepsTheHeaderInPlace() {
		screen.setContentOffset(0);
		header.getSwipeController().setMode(HudHeader.MODE_HIDDEN);
		assertEquals(0, header.getY(), 0);
		// With a zero offset nothing can be hidden, so the header stays fully shown.
		assertEquals(1, screen.progress, 0);
	}
}
