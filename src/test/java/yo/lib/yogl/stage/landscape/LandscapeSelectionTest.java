/*
 * Checks which load task the factory builds from the landscape id alone, with a null first
 * argument throughout.
 */
package yo.lib.yogl.stage.landscape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.yogl.stage.landscape.photo.PhotoLandscapeLoadTask;

import static org.junit.Assert.assertTrue;

/**
 * The load task picked for a landscape: built-in ones are made by their class, the others are
 * photo landscapes read from a file or a server.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeSelectionTest {

	@Test
	public void loadTaskFollowsTheKindOfId() {
		assertTrue(LandscapeLoadTaskFactory.build(null, "com.yowindow.village") instanceof LandscapeClassLoadTask);
		// An http id and a file id both lead to the photo task, and only the plain dotted id gives
		// the class task.
		assertTrue(LandscapeLoadTaskFactory.build(null, "http://landscapes.example/l/42") instanceof PhotoLandscapeLoadTask);
		assertTrue(LandscapeLoadTaskFactory.build(null, "file:///sdcard/l.ywlj") instanceof PhotoLandscapeLoadTask);
	}
}
