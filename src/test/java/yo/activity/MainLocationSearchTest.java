/*
 * Drives the main activity under Robolectric against a local stub server. It waits for the host,
 * model, location holder and weather to load. It then taps the HUD's location button, types into
 * the place search and clicks the first result. Finally it checks that the fixed Home id, the
 * holder's location, its weather station and the HUD's bottom line all switch to the picked place.
 * The screen controller is kept in a field so the teardown can shut it down, and then stop the
 * stub, even when an assertion fails midway.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static yo.host.ui.location.organizer.LocationOrganizerTest.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.display.DisplayObject;
import app.main.model.LocationHolder;
import lib.display.widget.TextLabel;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationSearchView;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * A new user (no fixed Home yet) taps the place on the main screen's HUD, types a name in the place
 * search that opens, and the chosen place from the server replacement becomes the Home the screen
 * shows with its weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class MainLocationSearchTest {
	private ActivityController<MainActivity> screen;

	@Test
	public void placeChosenInTheSearchBecomesTheShownLocation() throws Exception {
		AppHost host = AppHost.getInstance();
		waitFor(() -> host.uiController.isLoaded());
		// The stub's URL is set before the activity is built, so the requests made while the
		// screen starts already go to it.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		MainActivity activity = screen.get();
		waitFor(() -> host.isHostModelLoaded() && activity.getFragment() != null && activity.getFragment().getView() != null
				&& activity.getFragment().getGlController().getLocationHolder() != null);
		MainFragment fragment = activity.getFragment();
		LocationHolder holder = fragment.getGlController().getLocationHolder();
		waitFor(() -> holder.getMomentModel().weather.have && fragment.locationOrganizer != null);
		LocationManager manager = host.getModel().getLocationManager();
		// A new user has no fixed Home, so the fixed Home id read after the pick can only have
		// come from the search.
		assertNull(manager.getFixedHomeId());
		// The HUD must show the starting place and the fragment must report ready before the tap,
		// so the tap is not sent to a half-started screen.
		waitFor(() -> "Oxford".equals(bottomText(fragment)) && fragment.appReady);

		MainActivityTest.tap(fragment, fragment.getGlController().getStageHolder().debugView.locationPanel.locationButton);
		waitFor(() -> fragment.locationOrganizer.isOpen());
		LocationSearchView view = MainActivityTest.find(activity.getWindow().getDecorView(), LocationSearchView.class);
		fragment.locationOrganizer.setSearchText("Pari");
		// Results arrive from the stub some time after the text is set, so the test polls until
		// the list is filled and its first row is the expected match for the partial text.
		waitFor(() -> !view.getItems().isEmpty() && "Paris, France, Ile-de-France".equals(view.getItems().get(0).title));
		RecyclerView list = MainActivityTest.find(view, RecyclerView.class);
		// A RecyclerView binds its rows only in a layout pass, so the first row's holder can still
		// be null right after the items change.
		waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();

		waitFor(() -> !fragment.locationOrganizer.isOpen());
		// This is read only after the organizer has closed, which is the sign here that the pick
		// has been applied.
		String parisId = manager.getFixedHomeId();
		assertEquals("Paris", LocationInfoCollection.getInstance().get(parisId).getName());
		// The screen's moment gets the new place's weather (its station in the replacement).
		waitFor(() -> parisId.equals(holder.getLocation().getId()) && "LFPG".equals(holder.getMomentModel().weather.stationId));
		waitFor(() -> "Paris".equals(bottomText(fragment)));
	}

	/** The text of the HUD's bottom line, read on the GL thread. */
	private static String bottomText(MainFragment fragment) throws Exception {
		// Runs on the GL thread and hands back the lambda's value. If the bottom panel has several
		// TextLabels the last one wins, and null comes back when there is none, which never equals
		// the expected name.
		return MainActivityTest.onGl(fragment, () -> {
			String text = null;
			for (DisplayObject child : fragment.getGlController().getStageHolder().debugView.bottomPanel.children) {
				if (child instanceof TextLabel) {
					text = ((TextLabel) child).getText();
				}
			}
			return text;
		});
	}

	@After
	public void stopScreenAndServer() {
		// The field stays null when the test failed before the activity was built, and then only
		// the stub is stopped.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		YoServerStub.stop();
	}
}
