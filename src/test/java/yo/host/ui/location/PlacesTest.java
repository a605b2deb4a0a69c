/*
 * Robolectric tests drive the location picker, a place's properties screen and the screens it
 * opens, with the server pointed at a local stub. Helpers stand in for the system. organizer() and
 * properties() build fresh activities. open() and close() act out the start-for-result round trip
 * between two screens. restart() waits for the saved data, drops the process-wide singletons and
 * starts a new AppHost. The first test chains all of these, and its asserts run only after
 * restart(). The GPS tests differ in which permissions and location settings they set before the
 * first tap.
 */
package yo.host.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.activity.MainActivityTest.find;
import static yo.host.ui.location.organizer.LocationOrganizerTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.Options;
import yo.host.ui.location.organizer.LocationSearchView;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.database.IOExecutor;
import yo.lib.model.location.database.LocationRepository;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * Places on the organizer's own screen and the place's properties: what is edited on a place is
 * there again after the app restarts; the GPS button makes the fix's place Home at the first tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class PlacesTest {

	/**
	 * Before each test, waits until the host's UI controller has loaded, then points the server
	 * singleton at the URL returned by the freshly started stub.
	 */
	@Before
	public void startServer() throws Exception {
		waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void editsOfAPlaceAreKeptAfterARestart() throws Exception {
		LocationSearchView organizer = organizer();
		// Typing into the organizer's EditText starts the search; the wait ends only when the
		// first result's title begins with "Cairo".
		find(organizer, EditText.class).setText("Cair");
		waitFor(() -> !organizer.getItems().isEmpty() && organizer.getItems().get(0).title.startsWith("Cairo"));
		row(organizer, 0).performClick();
		Activity picker = (Activity) organizer.getContext();
		// Tapping a result makes the picker finish; its result intent then carries the chosen
		// place's id under "locationId".
		waitFor(picker::isFinishing);
		String cairo = shadowOf(picker).getResultIntent().getStringExtra("locationId");

		// Home, a place of the first run, renamed too.
		String home = AppHost.getInstance().getModel().getLocationManager().resolveHomeId();
		// Home is renamed on its own properties screen before Cairo's screen is built, so both
		// renames must survive the restart.
		rename(properties(home), "At home");
		Activity properties = properties(cairo);
		rename(properties, "Cairo Centre");
		// use_current opens a confirmation dialog; its positive button leads to a second dialog
		// with a list of seasons, and idling lets that dialog appear before it is read.
		properties.findViewById(yo.app.R.id.use_current).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ListView seasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Row 1 of the season list is the choice later asserted as "spring".
		seasons.performItemClick(seasons.getAdapter().getView(1, null, seasons), 1, 1);

		// The weather rows: the forecast from Foreca, the current weather from a station.
		waitFor(() -> properties.findViewById(yo.app.R.id.weatherList) != null);
		ListView weather = properties.findViewById(yo.app.R.id.weatherList);
		Activity forecast = open(properties, () -> weather.performItemClick(weather.getAdapter().getView(1, null, weather), 1, 1));
		ListView providers = forecast.findViewById(yo.app.R.id.provider_list);
		// Every provider row whose providerId is "foreca" is tapped, since there is no break; if
		// none matches, nothing is tapped and the forecast assertion after the restart fails.
		for (int i = 0; i < providers.getAdapter().getCount(); i++) {
			if ("foreca".equals(((ProviderItem) providers.getAdapter().getItem(i)).providerId)) {
				providers.performItemClick(providers.getAdapter().getView(i, null, providers), i, i);
			}
		}
		// Delivers the forecast screen's result back to the properties screen, as the system would
		// on return.
		close(properties, forecast);
		// Row 0 of the weather list opens the current-weather screen, and from there
		// station_property opens the station list.
		Activity current = open(properties, () -> weather.performItemClick(weather.getAdapter().getView(0, null, weather), 0, 0));
		Activity stations = open(current, () -> current.findViewById(yo.app.R.id.station_property).performClick());
		ListView stationRows = stations.findViewById(yo.app.R.id.station_list);
		waitFor(() -> stationRows.getAdapter().getCount() > 1);
		// Not the place's own station (row 1), which the server's data name anyway.
		stationRows.performItemClick(stationRows.getAdapter().getView(2, null, stationRows), 2, 2);
		// The id of the tapped station is taken from the station screen's result and compared with
		// the stored station after the restart.
		String station = shadowOf(stations).getResultIntent().getStringExtra("extraStationId");
		// Screens are closed in reverse order of opening: stations back into current, then current
		// back into properties.
		close(current, stations);
		close(properties, current);

		// restart waits for this text in the options file. For an id with a colon, only the part
		// after the first colon is used. Without a colon, indexOf returns -1, +1 gives 0, and the
		// whole id is used.
		restart(cairo.substring(cairo.indexOf(':') + 1));
		// The collection was dropped by restart, so these values come from what was written to
		// disk, not from memory.
		LocationInfo info = LocationInfoCollection.geti().get(cairo);
		assertEquals("Cairo Centre", info.getName());
		assertEquals("spring", info.getSeasonId());
		assertEquals("foreca", info.getForecastProviderId());
		assertEquals(station, info.getStationInfo().getId());
		assertEquals("At home", LocationInfoCollection.geti().get(home).getName());
		// A new organizer built after the restart must list the renamed place.
		LocationSearchView list = organizer();
		assertTrue(list.getItems().stream().anyMatch(entry -> entry.title.equals("Cairo Centre")));
	}

	@Test
	public void gpsButtonMakesTheFixHomeAtTheFirstTap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, location mode is high accuracy and GPS is on, so
		// the first tap needs neither a permission request nor a trip to the settings.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lastFixInParis(platform);

		LocationSearchView organizer = organizer();
		// The child at index 1 of the first row is tapped as the GPS button.
		row(organizer, 0).getChildAt(1).performClick();
		// The first row's title ends with "Paris" once the fix has been resolved; after that, Home
		// itself must be named Paris.
		waitFor(() -> organizer.getItems().get(0).title.endsWith("Paris"));
		yo.lib.model.location.LocationManager places = AppHost.getInstance().getModel().getLocationManager();
		assertEquals("Paris", LocationInfoCollection.geti().get(places.resolveHomeId()).getName());
	}

	@Test
	public void gpsButtonOfANewUserAsksForThePermissionThenMakesTheFixHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No permission is granted here, so the tap has to ask for it.
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lastFixInParis(platform);

		Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		LocationSearchView organizer = picker.findViewById(yo.app.R.id.search_view_root);
		row(organizer, 0).getChildAt(1).performClick();
		// The most recent permission request must list fine location first.
		ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The grant is delivered with result 0, which is PackageManager.PERMISSION_GRANTED, and is
		// made before the callback so the app sees the permission as held.
		picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
		waitFor(() -> organizer.getItems().get(0).title.endsWith("Paris"));
	}

	@Test
	public void gpsButtonWithLocationOffMakesTheFixHomeOnceLocationIsTurnedOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Permissions are granted but location mode is off and GPS is not enabled, so the tap has
		// to send the user to the system settings.
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lastFixInParis(platform);

		Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		LocationSearchView organizer = picker.findViewById(yo.app.R.id.search_view_root);
		row(organizer, 0).getChildAt(1).performClick();
		// The system's location settings open; location is turned on there, and that screen always
		// answers RESULT_CANCELED.
		ShadowActivity.IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// Location is turned on before the canceled result is delivered, so whatever the app
		// checks on return already sees it as on.
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> organizer.getItems().get(0).title.endsWith("Paris"));
		yo.lib.model.location.LocationManager places = AppHost.getInstance().getModel().getLocationManager();
		assertEquals("Paris", LocationInfoCollection.geti().get(places.resolveHomeId()).getName());
	}

	/** The device's last GPS fix, in Paris. */
	private static void lastFixInParis(LocationManager platform) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8566);
		fix.setLongitude(2.3522);
		// The fix is stamped with the current clock time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The organizer's own screen. */
	private static LocationSearchView organizer() {
		// Each call builds a new picker activity; its view with id search_view_root is the
		// organizer.
		Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		return picker.findViewById(yo.app.R.id.search_view_root);
	}

	/** The place's properties, as the organizer's item menu opens them. */
	private static Activity properties(String id) {
		// The id goes in under "locationId", the same extra key the picker returns.
		return Robolectric.buildActivity(LocationPropertiesActivity.class, new Intent().putExtra("locationId", id)).setup().get();
	}

	/** The name row tapped, a new name typed and saved. */
	private static void rename(Activity properties, String name) {
		((ViewGroup) ((ViewGroup) properties.findViewById(yo.app.R.id.fragment_container)).getChildAt(0)).getChildAt(0).performClick();
		// The tap above reaches the first child of the first child of fragment_container as the
		// name row. Idling lets its dialog show before getLatestDialog reads it; the positive
		// button saves the typed name.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits for the row's view holder because RecyclerView lays out rows after setup. The row is
	 * returned as a ViewGroup so tests can reach its children, such as the GPS button at index 1.
	 */
	private static ViewGroup row(LocationSearchView view, int position) throws Exception {
		RecyclerView list = find(view, RecyclerView.class);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The screen a tap asks for, started as the system does. */
	private static Activity open(Activity from, Runnable tap) throws Exception {
		// After the tap, the next start-for-result intent names the screen's class. That class is
		// built by reflection with the same intent, and 500 ms of main-looper time let its posted
		// work run. If the tap started nothing, next is null and this fails.
		tap.run();
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return screen;
	}

	/** Back on the screen (where it hasn't closed itself), its result to the one that opened it. */
	private static void close(Activity to, Activity screen) {
		// Back is pressed only on a screen that has not finished itself, such as the station list
		// after a pick. Idling before delivery lets the back press complete; idling after lets the
		// opener's result handling run.
		if (!screen.isFinishing()) {
			screen.onBackPressed();
		}
		ShadowLooper.idleMainLooper();
		// The opener receives the screen's own starting intent, result code and result data, so
		// its onActivityResult runs as after a real return.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The app's process ends once the places and the options file (holding the saved text) are
	 * written, and starts again: the process-wide place collection and repository are new, the
	 * host loads from the app's files.
	 */
	public static void restart(String saved) throws Exception {
		// Rereads the options file as UTF-8 on every poll until it contains the saved text,
		// failing after waitFor's 20 s limit.
		waitFor(() -> new String(Files.readAllBytes(Paths.get(Options.getInstance().getPath())), "UTF-8").contains(saved));
		ShadowLooper.idleMainLooper();
		// A task queued on the IO executor counts the latch down; the test fails unless the
		// executor reaches it within 10 s.
		CountDownLatch written = new CountDownLatch(1);
		IOExecutor.geti().execute(written::countDown);
		assertTrue(written.await(10, TimeUnit.SECONDS));
		// Clearing ourInstance makes the next geti() create a new collection, and the repository
		// gets a new LocationRepository. Then a new AppHost starts, and the method returns only
		// once its model has loaded.
		ReflectionHelpers.setStaticField(LocationInfoCollection.class, "ourInstance", null);
		ReflectionHelpers.setField(YoRepository.geti(), "myLocationRepository", new LocationRepository());
		AppHost host = new AppHost(RuntimeEnvironment.getApplication());
		host.start();
		waitFor(host::isHostModelLoaded);
	}
}
