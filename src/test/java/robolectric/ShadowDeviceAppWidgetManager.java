/*
 * Overrides updateAppWidget on top of Robolectric's ShadowAppWidgetManager, so an update for an id
 * with no widget is dropped instead of reaching the parent shadow.
 */
package robolectric;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's AppWidgetManager under Robolectric: on a device an update for a widget
 * id that no widget holds is ignored (the widget settings screen updates its preview, id -100, so),
 * while Robolectric's own shadow throws. This shadow ignores such updates and leaves the others to
 * Robolectric's. Listed in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowDeviceAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		// Reads the parent shadow's private widgetInfos map by reflection; its keys are the known
		// widget ids.
		Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
		// An id with no entry, such as the preview's -100, is dropped without error.
		if (widgets.containsKey(appWidgetId)) {
			super.updateAppWidget(appWidgetId, views);
		}
	}
}
