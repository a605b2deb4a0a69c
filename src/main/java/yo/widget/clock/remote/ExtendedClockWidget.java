/*
 * Composes a wider widget by placing a clock cell's RemoteViews and an optional, already built
 * forecast RemoteViews into two containers over a tinted background. Callers set clockView, which
 * must not be null because its getRemoteViews is called, and may set forecastView, before calling
 * getRemoteViews.
 */
package yo.widget.clock.remote;

import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.forecast.cell.BaseCell;
import yo.widget.remote.WidgetViewUtils;

public class ExtendedClockWidget extends BaseCell {
	public BaseCell clockView;
	public RemoteViews forecastView;

	public ExtendedClockWidget() {
		layout = R.layout.clock_small_extended_widget_layout;
	}

	@Override
	public RemoteViews getRemoteViews() {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		// Both containers are cleared first because addView appends. This makes the children added
		// below the only ones present.
		views.removeAllViews(R.id.clock_container);
		views.removeAllViews(R.id.forecast_container);
		views.setImageViewResource(R.id.widget_background, backgroundRes);
		// Same background handling as the small clock cell: alpha scaled by 255, color forced
		// opaque.
		WidgetViewUtils.setAlpha(views, R.id.widget_background, (int) (alpha * 255));
		WidgetViewUtils.setColorFilter(views, R.id.widget_background, 0xff000000 | backgroundColor);

		views.addView(R.id.clock_container, clockView.getRemoteViews());
		if (forecastView != null) {
			views.addView(R.id.forecast_container, forecastView);
		}

		return views;
	}
}
