/*
 * Checks that a TextField's measured height counts lines, taking a newline or a maximum width
 * narrower than the text as a line break. Native graphics mode gives the text real measured sizes.
 */
package app.core.display.text;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.thread.HandlerThreadController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A text field measures its lines: newlines and the maximum width break them, and its height
 * follows the line count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFieldTest {

	@Test
	public void linesBreakAtNewlinesAndAtSpacesBeyondMaxWidth() {
		// Built only for its side effect before any text is created; the reference itself is
		// dropped.
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		TextField txt = new TextField(new TextFormat("sans-serif", 20));
		txt.setText("rain rain");
		float oneLine = txt.getHeight();
		float fullWidth = txt.getWidth();
		assertTrue(oneLine > 0);

		txt.setText("rain\nrain");
		assertEquals(2 * oneLine, txt.getHeight(), 0.01f);

		txt.setText("rain rain");
		// "rain" is about 4/9 of the width of "rain rain", so 0.75 of that width fits each word
		// but not both, and the text breaks at the space into two lines.
		txt.setMaxWidth(fullWidth * 0.75f);
		assertEquals(2 * oneLine, txt.getHeight(), 0.01f);
		assertTrue(txt.getWidth() <= fullWidth * 0.75f);

		// an explicit size wins over the measured one
		txt.setWidth(500);
		// A zero tolerance here, because an explicit width is taken as given rather than measured.
		assertEquals(500, txt.getWidth(), 0);
	}

}
