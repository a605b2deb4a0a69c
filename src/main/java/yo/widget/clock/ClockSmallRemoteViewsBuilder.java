/*
 * Builds the remote views for the small clock widget, which pairs a clock block with an optional
 * forecast strip below it. The caller feeds in forecast info, providers and flags, calls layout
 * with the widget size to decide whether the forecast fits, then calls buildRemoteViews. Both
 * child builders share the same moment model and receive the enabled and dimmed state from here.
 */
package yo.widget.clock;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.runtime.App;
import app.ui.widget.DensityUtil;

import yo.app.R;
import yo.lib.model.location.moment.MomentModel;
import yo.widget.clock.remote.ExtendedClockWidget;
import yo.widget.forecast.ForecastConfig;
import yo.widget.forecast.PendingIntentProvider;
import yo.widget.forecast.cell.CellData;
import yo.widget.forecast.cell.ForecastBuilder;
import yo.widget.forecast.cell.style.ForecastStyles;
import yo.widget.forecast.cell.style.ForecastStyles.ForecastStyle;

public class ClockSmallRemoteViewsBuilder {
    /**
     * Cell settings shared with both child builders; buildRemoteViews dereferences it, so
     * setForecastInfo must be called first.
     */
    private CellData forecastInfo;
    /**
     * Set only by layout, so it reflects the most recent size passed in.
     */
    private boolean forecastShown;
    private Context context = App.getInstance().getContext();
    private final ClockWidgetViewBuilder clockViews;
    private ForecastBuilder forecastBuilder;
    private PendingIntentProvider forecastIntentProvider;
    private int forecastMode;
    private ForecastConfig forecastLocationIntentProvider;
    private boolean enabled;

    public ClockSmallRemoteViewsBuilder(MomentModel model) {
        this.clockViews = new ClockWidgetViewBuilder(model);
        forecastBuilder = new ForecastBuilder(model);
        forecastBuilder.showLabels = false;
        forecastBuilder.showDetails = false;
        // Compact, label-free cells keep the forecast strip short enough to fit under the clock.
        forecastBuilder.compact = true;
    }

    public RemoteViews buildRemoteViews() {
        // Enabled state is pushed down at build time, so a setEnabled call after building affects
        // only the next build.
        clockViews.setEnabled(isEnabled());
        forecastBuilder.setEnabled(isEnabled());

        ExtendedClockWidget result = new ExtendedClockWidget();
        // The bold flag chooses a rounded background; otherwise a square one is used.
        result.backgroundRes = forecastInfo.bold ? R.drawable.small_widget_background : R.drawable.small_widget_square_background;
        result.backgroundColor = forecastInfo.dayNumber;
        result.alpha = forecastInfo.value;
        // When a bold widget also shows the forecast, the clock gets a background rounded only on
        // top so the two parts read as one shape; 0 means no override.
        clockViews.backgroundOverride = forecastInfo.bold && forecastShown ? R.drawable.small_widget_top_rounded_background : 0;
        // The forecast style is applied only if the strip is laid out and the builder actually has
        // forecast data.
        boolean showForecast = forecastShown && forecastBuilder.hasForecast();
        clockViews.forecastStyle = null;
        if (showForecast) {
            ForecastStyle style = ForecastStyles.getStyle(forecastInfo, true);
            clockViews.forecastStyle = style;
        }
        result.clockView = clockViews.buildRemoteViews();

        int layout = R.layout.clock_small_extended_widget_layout;
		if (forecastShown) {
			forecastBuilder.setForecastMode(forecastMode);
			forecastBuilder.setClickIntentProvider(forecastIntentProvider);
			forecastBuilder.setForecastLocationIntentProvider(forecastLocationIntentProvider);
            // The strip is built whenever layout made room for it, even without data; the layout
            // then falls back to the small forecast variant.
            result.forecastView = forecastBuilder.build();
            layout = showForecast ? R.layout.clock_small_extended_widget_forecast_layout : R.layout.clock_small_extended_widget_small_forecast_layout;
		}
        result.setLayout(layout);

        return result.getRemoteViews();
    }


    public ClockWidgetViewBuilder getClockViews() {
        return clockViews;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDimmed(boolean dimmed) {
        clockViews.setDimmed(dimmed);
        forecastBuilder.setDimmed(dimmed);
    }

    public void setForecastInfo(CellData forecastInfo) {
        this.forecastInfo = forecastInfo;
        clockViews.setForecastParams(forecastInfo);
        forecastBuilder.setForecastInfo(forecastInfo);
    }

    // The forecast is shown below the clock only when the height leaves room for it.
    public void layout(int w, int h, boolean animate) {
        int minBigHeight = context.getResources().getDimensionPixelSize(R.dimen.small_clock_widget_min_big_height);
        // Reset first so that a shrink below the threshold hides the forecast and stops intent
        // forwarding.
        forecastShown = false;
        if (h < minBigHeight) {
            clockViews.updateSize(w, h, animate);
        } else {
            int smallHeight = DensityUtil.dpToPx(context, 32);
            int minRegularHeight = forecastBuilder.getForecastHeight() + context.getResources().getDimensionPixelSize(R.dimen.half_content_margin);
            boolean showSmallForecast = h >= minRegularHeight + smallHeight;
            boolean showBigForecast = h >= minRegularHeight + minBigHeight;
            if (!showBigForecast && !showSmallForecast) {
                // When the height fits neither variant, the clock alone takes the big height and
                // no forecast is shown.
                clockViews.updateSize(w, minBigHeight, animate);
            } else {
                int clockHeight = showBigForecast ? minBigHeight : smallHeight;
                clockViews.updateSize(w, clockHeight, animate);
                forecastBuilder.layout(w, h - clockHeight, animate);
                forecastShown = true;
            }
        }
    }

    public void setForecastIntentProvider(PendingIntentProvider forecastIntentProvider) {
        this.forecastIntentProvider = forecastIntentProvider;
    }

    public void setForecastLocationIntentProvider(ForecastConfig forecastLocationIntentProvider) {
        this.forecastLocationIntentProvider = forecastLocationIntentProvider;
    }

    public void forwardIntent(Intent intent) {
        // Intents reach the forecast builder only while the forecast is part of the layout.
        if (!forecastShown) {
            return;
        }
        forecastBuilder.forwardIntent(intent);
    }

    public void setForecastMode(int value) {
        forecastMode = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
