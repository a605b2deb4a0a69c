package yo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;
import yo.widget.clock.ClockSmallWidgetProvider;
import yo.widget.clock.ClockWidgetProvider;
import yo.widget.forecast.ForecastWidgetProvider;
import yo.widget.inspector.InspectorWidgetProvider;
import yo.widget.small.MiniWidgetProvider;
import yo.widget.small.NanoWidgetProvider;

/**
 * Each widget kind, updated by the system, draws the Home location's name and temperature from the
 * weather server replacement; a finished configuration shows in the next drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
	@SuppressWarnings("unchecked")
	private static final Class<? extends AppWidgetProvider>[] PROVIDERS = new Class[]{MiniWidgetProvider.class,
			NanoWidgetProvider.class, ForecastWidgetProvider.class, InspectorWidgetProvider.class,
			ClockWidgetProvider.class, ClockSmallWidgetProvider.class};

	private static String text(View root, int id) {
		View view = root == null ? null : root.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/**
	 * Location name and temperature ("°" with a digit) of a drawn widget, or null before it is drawn.
	 */
	private static String shown(ShadowAppWidgetManager widgets, int id) {
		View root = widgets.getViewFor(id);
		String name = text(root, R.id.location_name);
		String temperature = text(root, R.id.temperature) + text(root, R.id.day_temperature);
		boolean ready = !name.isEmpty() && temperature.contains("°") && temperature.matches(".*\\d.*");
		return ready ? name + " " + temperature : null;
	}

	@Test
	public void everyWidgetKindShowsLocationAndTemperature() throws Exception {
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int[] ids = new int[PROVIDERS.length];
		for (int i = 0; i < PROVIDERS.length; i++) {
			ids[i] = widgets.createWidget(PROVIDERS[i], R.layout.mini_widget_layout);
		}
		long end = System.currentTimeMillis() + 30000;
		boolean all = false;
		while (!all && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			all = true;
			for (int id : ids) {
				all &= shown(widgets, id) != null;
			}
		}
		for (int i = 0; i < ids.length; i++) {
			assertTrue(PROVIDERS[i].getSimpleName() + " drew no location and temperature", shown(widgets, ids[i]) != null);
		}
	}

	@Test
	public void configurationChangeShowsInTheNextUpdate() throws Exception {
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(MiniWidgetProvider.class, R.layout.mini_widget_layout);
		long end = System.currentTimeMillis() + 30000;
		while (shown(widgets, id) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		AppHost.getInstance().getModel().getWidgetSettings().textColor = 0xffff0000;
		Intent result = new Intent().putExtra("selectedId", Location.ID_HOME).putExtra("showControls", true);
		AppHost.getInstance().getWidgetHost().onWidgetConfigFinish2(context, 1, id, result);
		shadowOf(Looper.getMainLooper()).idle();

		TextView name = widgets.getViewFor(id).findViewById(R.id.location_name);
		assertEquals(0xffff0000, name.getCurrentTextColor());
	}
}
