/*
 * Builds the main activity against the stub server and waits for an initialised landscape. It then
 * polls on the GL thread until a playing Smoke with more than two puffs has a puff whose y has
 * dropped since the previous look. The static collect helper walks a display tree depth first and
 * is also used by the horse test.
 */
package yo.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.effects.smoke.Smoke;
import yo.server.YoServerStub;

/**
 * The village, on the main screen as the launcher starts it, shows its chimney's smoke playing:
 * several puffs, which rise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class VillageSmokeTest {

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void chimneySmokePlays() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> activity.getFragment() != null && activity.getFragment().getView() != null);
		MainFragment fragment = activity.getFragment();
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageController() != null
				&& fragment.getGlController().getStageController().getStage().getLandscape() != null
				&& fragment.getGlController().getStageController().getStage().getLandscape().isInitialised());
		// The stage may take the village in again as the place's data comes; its smoke is looked
		// up afresh at each look.
		Map<DisplayObject, Float> seen = new HashMap<>();
		boolean[] rose = {false};
		LocationOrganizerTest.waitFor(() -> MainActivityTest.onGl(fragment, () -> {
			List<Smoke> smokes = new ArrayList<>();
			collect(fragment.getGlController().getStageController().getStage().getLandscape(), Smoke.class, smokes);
			for (Smoke smoke : smokes) for (DisplayObject puff : smoke.children) {
				// put stores the puff's current y and returns the previous one, which is null at a
				// puff's first sighting. Puffs are keyed by object, so a village taken in again
				// only adds new entries.
				Float y = seen.put(puff, puff.getY());
				// A smaller y counts as rising. Or-ing keeps rose true once it has been set, even
				// if the smoke is later replaced.
				rose[0] |= smoke.isPlay() && smoke.children.size() > 2 && y != null && puff.getY() < y;
			}
			return rose[0];
		}));
	}

	/** The display objects of the type in the tree under o, o included. */
	static <T> void collect(DisplayObject o, Class<T> type, List<T> out) {
		if (type.isInstance(o)) out.add(type.cast(o));
		// Walks a copy of each children list, parent before children, so changes made during the
		// walk do not break it.
		if (o instanceof DisplayContainer) for (DisplayObject child : new ArrayList<>(((DisplayContainer) o).children)) collect(child, type, out);
	}
}
