/*
 * Two tests each build the main activity against the stub server. They open the landscape
 * organizer from the menu and click the named thumbnail in its Live landscapes row, then watch the
 * stage for up to three minutes. Every quarter second the watch walks the landscape's display tree
 * on the GL thread, noting each actor's first x, while the main looper is advanced in step. For
 * the Americana, a listener on the stage ticker also looks for a man at a street door. The stub is
 * stopped after each test.
 */
package yo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.EventListener;
import robolectric.ShadowGLSurfaceView;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.creature.Creature;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.StreetDoorLocation;
import yo.lib.yogl.town.street.StreetDoorScript;
import yo.server.YoServerStub;

/**
 * The town and the Americana, picked from "Live landscapes" in the organizer that the main menu
 * opens, go on the main screen's stage, and their street life puts people and vehicles on the
 * street that move; in the Americana people go to the houses' doors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class TownLandscapesTest {

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void townStreetLifeMoves() throws Exception {
		assertStreetLifeMoves(pick("Town"), false);
	}

	@Test
	public void americanaStreetLifeMoves() throws Exception {
		assertStreetLifeMoves(pick("Americana"), true);
	}

	/**
	 * Opens the organizer from the main menu, taps the built-in landscape and waits for it on the
	 * stage.
	 */
	private static MainFragment pick(String name) throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> activity.getFragment() != null && activity.getFragment().getView() != null);
		MainFragment fragment = activity.getFragment();
		// The village is on the stage with its HUD.
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().debugView != null
				&& fragment.getGlController().getStageController().getStage().getLandscape() != null);
		// The menu entry is found by its visible label.
		MainActivityTest.tapMenuEntry(activity, "Landscapes");
		LocationOrganizerTest.waitFor(() -> {
			// The organizer counts as open only when its fragment has a view that is shown and the
			// wanted thumbnail can already be found in it.
			Fragment organizer = fragment.getChildFragmentManager().findFragmentById(yo.app.R.id.landscape_organizer_container);
			return organizer != null && organizer.getView() != null && organizer.getView().isShown() && item(activity, name) != null;
		});
		item(activity, name).performClick();
		LocationOrganizerTest.waitFor(() -> {
			Landscape landscape = fragment.getGlController().getStageController().getStage().getLandscape();
			// Matching the manifest name tells the picked landscape from the village still on the
			// stage. isInitialised makes sure it is set up before its street is watched.
			return landscape != null && landscape.info.getManifest().getName().equals(name) && landscape.isInitialised();
		});
		return fragment;
	}

	/** The landscape's thumbnail in the "Live landscapes" row, brought on the screen. */
	private static View item(MainActivity activity, String name) {
		RecyclerView categories = activity.findViewById(yo.app.R.id.categories_list);
		// Only rows on screen exist as children, so the category list is scrolled one position at
		// a time and laid out again. The null checks make the search return null until the list
		// and its adapter exist, so the caller can poll it.
		for (int i = 0; categories != null && categories.getAdapter() != null && i < categories.getAdapter().getItemCount(); i++) {
			categories.scrollToPosition(i);
			relayout(activity);
			for (int c = 0; c < categories.getChildCount(); c++) {
				View row = categories.getChildAt(c);
				TextView title = row.findViewById(yo.app.R.id.title);
				// Rows without a title view, or with another title, are skipped.
				if (title == null || !"Live landscapes".equals(title.getText().toString())) continue;
				RecyclerView items = row.findViewById(yo.app.R.id.list);
				// The same scroll-and-layout search runs inside the row's own list, returning the
				// first child whose text equals the name, or null after the last position.
				for (int k = 0; k < items.getAdapter().getItemCount(); k++) {
					items.scrollToPosition(k);
					relayout(activity);
					for (int j = 0; j < items.getChildCount(); j++) {
						TextView text = items.getChildAt(j).findViewById(yo.app.R.id.text);
						if (text != null && name.equals(text.getText().toString())) return items.getChildAt(j);
					}
				}
			}
		}
		return null;
	}

	private static void relayout(MainActivity activity) {
		// Runs pending main-thread work, then measures and lays out the decor view at its present
		// size, so the children for the scrolled-to position exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
	}

	/**
	 * Within 3 min a person and a vehicle are on the street, one of them has moved, and, where asked,
	 * a person has passed a house door (looked for at each tick of the stage, as a door walk may
	 * last a few frames only; a door is used about twice a minute).
	 */
	private static void assertStreetLifeMoves(MainFragment fragment, boolean toDoor) throws Exception {
		Landscape landscape = fragment.getGlController().getStageController().getStage().getLandscape();
		// Tomorrow's noon, as a user moves the time bar to it: the street's numbers follow the hour.
		MainActivityTest.onGl(fragment, () -> {
			Moment moment = fragment.getGlController().getLocationHolder().getMomentModel().moment;
			// The day start plus 36 hours is the next day's noon: a day start of 00:00 today gives
			// 12:00 tomorrow.
			moment.setLocalTimeMs(TimeUtil.getDayStart(moment.getLocalTimeMs()) + TimeUnit.HOURS.toMillis(36));
			moment.apply();
			return null;
		});
		Map<DisplayObject, Float> firstX = new HashMap<>();
		// The slots are person, vehicle, moved and door. The door slot starts true when no door is
		// wanted, so the loop's end test does not wait for it.
		boolean[] found = {false, false, false, !toDoor};
		EventListener doorWatch = e -> {
			List<DisplayObject> actors = new ArrayList<>();
			collectActors(landscape, actors);
			for (DisplayObject actor : actors) {
				// Or-ing means one sighting keeps the door flag true. A man counts when either his
				// script is a door script or his street location is a door location.
				found[3] |= actor instanceof Man && (((Man) actor).getScript() instanceof StreetDoorScript
						|| ((Man) actor).streetLocation instanceof StreetDoorLocation);
			}
		};
		// The listener is added and later removed on the GL thread, the thread the test reads the
		// stage on.
		if (toDoor) MainActivityTest.onGl(fragment, () -> {
			landscape.getStageModel().ticker.onTick.add(doorWatch);
			return null;
		});
		// 180000 ms is three minutes. The loop also ends early once all four flags are true.
		long end = System.currentTimeMillis() + 180000;
		while (System.currentTimeMillis() < end && !(found[0] && found[1] && found[2] && found[3])) {
			MainActivityTest.onGl(fragment, () -> {
				List<DisplayObject> actors = new ArrayList<>();
				collectActors(landscape, actors);
				for (DisplayObject actor : actors) {
					// Creatures set slot 0. Everything else collected is a Vehicle and sets slot
					// 1.
					found[actor instanceof Creature ? 0 : 1] = true;
					// putIfAbsent keeps each actor's first x and returns it. It returns null at
					// the first sighting, so only a later look can count as movement, and only
					// when x has changed by more than 1.
					Float x = firstX.putIfAbsent(actor, actor.getX());
					found[2] |= x != null && Math.abs(actor.getX() - x) > 1;
				}
				return null;
			});
			// The main looper is advanced by the same quarter second the thread sleeps, so posted
			// main-thread work keeps pace with real time.
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			Thread.sleep(250);
		}
		MainActivityTest.onGl(fragment, () -> {
			landscape.getStageModel().ticker.onTick.removeListener(doorWatch);
			return null;
		});
		// The message lists all four flags, so a failure shows which one never came.
		assertTrue("person " + found[0] + ", vehicle " + found[1] + ", moved " + found[2] + ", door " + found[3],
				found[0] && found[1] && found[2] && found[3]);
	}

	private static void collectActors(DisplayObject o, List<DisplayObject> out) {
		if (o instanceof Creature || o instanceof Vehicle) out.add(o);
		if (!(o instanceof DisplayContainer)) return;
		// Walks a copy of the children, so a child added or removed during the walk does not break
		// the loop.
		for (DisplayObject child : new ArrayList<>(((DisplayContainer) o).children)) collectActors(child, out);
	}
}
