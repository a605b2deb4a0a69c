/*
 * Runs the app's home-screen widgets under Robolectric's shadowed AppWidgetManager against a local
 * YoServerStub. Widgets are created through the shadow; the tests then drive the main looper and
 * poll the views the shadow holds until a location name and a temperature appear. shown() decides
 * what counts as drawn, using text() to read a TextView by id. deleteWidgets() runs after every
 * test to delete what the test created and wait for its loading to end. The reconfigure test walks
 * the real screens in turn: settings button, configuration activity, location picker search, and
 * back.
 */
package yo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.options.WidgetSettingsActivity;
import yo.host.ui.location.LocationPickerActivity;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.host.ui.location.organizer.LocationSearchView;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.server.YoServerStub;
import yo.widget.clock.ClockSmallWidgetProvider;
import yo.widget.clock.ClockWidgetProvider;
import yo.widget.forecast.ForecastWidgetProvider;
import yo.widget.inspector.InspectorWidgetProvider;
import yo.widget.small.MiniWidgetProvider;
import yo.widget.small.NanoWidgetProvider;

/**
 * Each widget kind, updated by the system, draws the Home location's name and temperature from the
 * weather server replacement; a widget reconfigured to another place shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
	/**
	 * The order of this array matches the ids array in the first test, so a failure message can
	 * name the provider at the same index.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends AppWidgetProvider>[] PROVIDERS = new Class[]{MiniWidgetProvider.class,
			NanoWidgetProvider.class, ForecastWidgetProvider.class, InspectorWidgetProvider.class,
			ClockWidgetProvider.class, ClockSmallWidgetProvider.class};

	private static String text(View root, int id) {
		// Gives an empty string, never null, when there is no root, no view with the id, or a view
		// that is not a TextView. Callers can therefore concatenate the result and test isEmpty.
		View view = root == null ? null : root.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/**
	 * Location name and temperature ("°" with a digit) of a drawn widget, or null before it is drawn.
	 */
	private static String shown(ShadowAppWidgetManager widgets, int id) {
		View root = widgets.getViewFor(id);
		String name = text(root, R.id.location_name);
		// Both ids are joined, so whichever one the widget's layout fills is picked up. For
		// example, "12°" and "" give "12°".
		String temperature = text(root, R.id.temperature) + text(root, R.id.day_temperature);
		// Drawn means a non-empty name and a temperature with both a degree sign and a digit, so a
		// text such as "--°" still counts as not drawn. For example, Oxford with "12°" gives
		// "Oxford 12°".
		boolean ready = !name.isEmpty() && temperature.contains("°") && temperature.matches(".*\\d.*");
		return ready ? name + " " + temperature : null;
	}

	/**
	 * Deletes, as the system does, each widget that the test left running, and waits until no weather of their
	 * places is loading and no task thread is left, so that nothing of theirs lands in the next test.
	 */
	@After
	public void deleteWidgets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WidgetHost host = AppHost.getInstance().getWidgetHost();
		List<String> places = new ArrayList<>();
		// Each controller's place is noted before its widget is deleted, because the loading check
		// below needs the places after the controllers are gone.
		for (PreviewWidget widget : host.getControllers()) {
			int id = widget.getAppWidgetId();
			places.add(widget.getData().getLocation().getResolvedId());
			// The provider's onDeleted is called directly with the one id, as the system does on
			// removal.
			shadowOf(AppWidgetManager.getInstance(context)).getAppWidgetProviderFor(id).onDeleted(context, new int[]{id});
		}
		// All four conditions must hold in the same poll. With no controllers left but a weather
		// load still running, its result could still land in the next test.
		LocationOrganizerTest.waitFor(() -> host.getControllers().isEmpty()
				&& places.stream().noneMatch(place -> WeatherManager.geti().isLoading(place, WeatherRequest.CURRENT, null)
						|| WeatherManager.geti().isLoading(place, WeatherRequest.FORECAST, null))
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("ResultTask-"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void everyWidgetKindShowsLocationAndTemperature() throws Exception {
		// The server is started before any widget is created, so the first weather request already
		// goes to it.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int[] ids = new int[PROVIDERS.length];
		for (int i = 0; i < PROVIDERS.length; i++) {
			// All kinds are given mini_widget_layout as the layout the shadow starts them with.
			ids[i] = widgets.createWidget(PROVIDERS[i], R.layout.mini_widget_layout);
		}
		// Polls for up to 30 s. Each round runs the main looper's tasks due within the next 100
		// ms, then gives other threads 50 ms before every widget is checked.
		long end = System.currentTimeMillis() + 30000;
		boolean all = false;
		while (!all && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			all = true;
			for (int id : ids) {
				// all stays true only if every widget is drawn in the same round.
				all &= shown(widgets, id) != null;
			}
		}
		// The check is repeated per widget after the loop, so a timeout names the first kind that
		// drew nothing.
		for (int i = 0; i < ids.length; i++) {
			assertTrue(PROVIDERS[i].getSimpleName() + " drew no location and temperature", shown(widgets, ids[i]) != null);
		}
	}

	/**
	 * The Home clock widget's settings button opens its configuration screen; a place found by a
	 * typed search is picked there and "Create Widget" tapped: the widget then shows that place.
	 */
	@Test
	public void widgetReconfiguredToAnotherPlaceShowsIt() throws Exception {
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Application context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.mini_widget_layout);
		LocationOrganizerTest.waitFor(() -> shown(widgets, id) != null);
		assertEquals("Oxford", text(widgets.getViewFor(id), R.id.location_name));

		widgets.getViewFor(id).findViewById(R.id.btn_configuration).performClick();
		// The click leaves its intent with the application. The class named in that intent decides
		// which activity is built, so the test follows whichever configuration screen the widget
		// opens.
		Intent configure = shadowOf(context).getNextStartedActivity();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(configure.getComponent().getClassName()).asSubclass(Activity.class), configure).setup();
		Activity config = screen.get();
		// The location name inside the location_property row opens the picker for a result.
		config.findViewById(R.id.location_property).findViewById(R.id.location_name).performClick();
		Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick).setup().get();
		LocationSearchView search = picker.findViewById(R.id.search_view_root);
		// The results list is taken to be the search view's last child.
		RecyclerView results = (RecyclerView) search.getChildAt(search.getChildCount() - 1);
		// Typing "Pari" starts a search. The wait needs both a first result titled Paris and its
		// view holder laid out, so the click below has a view to hit.
		search.setSearchText("Pari");
		LocationOrganizerTest.waitFor(() -> !search.getItems().isEmpty() && search.getItems().get(0).title.startsWith("Paris")
				&& results.findViewHolderForAdapterPosition(0) != null);
		results.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Robolectric does not route results between activities built separately, so the picker's
		// result code and intent are passed to the configuration screen by hand once it finishes.
		LocationOrganizerTest.waitFor(picker::isFinishing);
		shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		config.findViewById(R.id.create_widget_button).performClick();
		screen.pause().stop().destroy();

		// The new name must show together with a temperature, so the widget has redrawn with the
		// new place's weather and not only its name.
		LocationOrganizerTest.waitFor(() -> "Paris".equals(text(widgets.getViewFor(id), R.id.location_name)) && shown(widgets, id) != null);
	}

	/**
	 * Settings > Widgets on a launcher that can pin: the screen's "Create Widget" button offers the
	 * widget kinds, and the one tapped is pinned to the home screen.
	 */
	@Test
	public void pinButtonOfTheWidgetSettingsPinsTheKindTapped() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Pinning is reported as supported, so the screen can offer the kinds to pin.
		widgets.setRequestPinAppWidgetSupported(true);
		// The screen pushes its preview as widget id -100, which Robolectric's AppWidgetManager
		// refuses while it doesn't know the id (a device ignores it).
		widgets.bindAppWidgetId(-100, new ComponentName(context, ClockSmallWidgetProvider.class));
		// The screen is built only after the app host's UI has loaded.
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		ActivityController<WidgetSettingsActivity> controller = Robolectric.buildActivity(WidgetSettingsActivity.class).setup();
		WidgetSettingsActivity screen = controller.get();

		// The screen's own "Create Widget" button, below the configuration section (which has one too).
		View pin = ((ViewGroup) screen.findViewById(R.id.config_section).getParent()).getChildAt(1);
		assertTrue(pin.isShown());
		pin.performClick();
		// The tap opens an AlertDialog whose list holds the widget kinds.
		ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Finds the Forecast row by drawing each row's view from the adapter and reading its
		// title. The loop stops only on a match.
		int forecast = 0;
		while (!"Forecast".equals(text(kinds.getAdapter().getView(forecast, null, kinds), R.id.title))) forecast++;
		// The row's index is passed as both position and id, with no view.
		kinds.performItemClick(null, forecast, forecast);
		// Exactly one Forecast widget bound after the tap shows that the pin request reached the
		// shadow's AppWidgetManager.
		assertEquals(1, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ForecastWidgetProvider.class)).length);
		controller.pause().stop().destroy();
	}
}
