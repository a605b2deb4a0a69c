/*
 * Builds one hour cell's RemoteViews afresh on each call from public fields the cell builder
 * fills. These give a tinted, semi-transparent background image, time and temperature text in the
 * detail colour, an optional weather icon and an optional tap intent. The fields are read at call
 * time, so a change takes effect on the next getRemoteViews.
 */
package yo.widget.forecast.cell;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.WidgetIconHelper;
import yo.widget.remote.WidgetViewUtils;

/**
 * One hour cell of the forecast time bar: time, temperature and weather icon; a tap opens the
 * forecast at that time.
 */
public class CellInfo extends BaseCell {
	public int styleId;
	public int cellBackgroundRes;
	/**
	 * Text colour.
	 */
	public int detail;
	/**
	 * Icon set name.
	 */
	public String label;
	public int iconId;
	public CharSequence timeLabel;
	public String temperatureText;
	public PendingIntent twilight;
	private String iconSet;

	public CellInfo() {
		// Every cell uses this layout unless a caller changes layout afterwards.
		layout = R.layout.forecast_widget_time_cell;
	}

	public void setIconSet(String iconSet) {
		this.iconSet = iconSet;
	}

	@Override
	public RemoteViews getRemoteViews() {
		RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
		rv.setImageViewResource(R.id.cell_background, cellBackgroundRes);
		// The tint is forced opaque, and opacity comes from alpha (0..1) scaled and truncated: 0.5
		// gives 127.
		WidgetViewUtils.setColorFilter(rv, R.id.cell_background, 0xff000000 | backgroundColor);
		WidgetViewUtils.setAlpha(rv, R.id.cell_background, (int) (alpha * 255));
		rv.setTextViewText(R.id.time, timeLabel);
		rv.setTextColor(R.id.time, detail | 0xff000000);
		rv.setTextViewText(R.id.t, temperatureText);
		rv.setTextColor(R.id.t, detail | 0xff000000);
		// Cells without weather keep the icon's space but show nothing.
		boolean hasIcon = iconId != 0;
		rv.setViewVisibility(R.id.i, hasIcon ? View.VISIBLE : View.INVISIBLE);
		// An icon set given through setIconSet wins; label is used only when none was set.
		if (hasIcon) WidgetIconHelper.applyIconStyle(rv, R.id.i, iconSet != null ? iconSet : label, iconId);
		// Without an intent the cell gets no click handler, so a tap does nothing.
		if (twilight != null) rv.setOnClickPendingIntent(R.id.cell, twilight);
		return rv;
	}
}
