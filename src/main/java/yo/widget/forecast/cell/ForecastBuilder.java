/*
 * Builds the whole forecast RemoteViews in one build call from the moment model, the CellData set
 * by setForecastInfo and the intent providers and decorator set beforehand. Day cells compare
 * local days, found from the moment's local time, with forecast points looked up in GMT.
 * forwardIntent and onLocationUpdate do not draw but fire onChange so the owner calls build again.
 * start, stop and setPaused only gate onLocationUpdate, while enabled and preview decide whether
 * any tap intents are attached.
 */
package yo.widget.forecast.cell;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.runtime.App;
import app.runtime.event.Signal;
import app.ui.widget.DensityUtil;
import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.host.AppHost;
import yo.host.LocationUpdateEvent;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.YoColor;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;
import yo.widget.forecast.ForecastConfig;
import yo.widget.forecast.PendingIntentProvider;
import yo.widget.forecast.RemoteViewsDecorator;
import yo.widget.forecast.cell.style.ForecastStyles;
import yo.widget.remote.WidgetViewUtils;

/**
 * Builds the forecast RemoteViews of a widget: a header cell (location name and controls, filled
 * by the decorator), a row of day cells (today with the current temperature, then the next days)
 * and, unless compact, today's hour cells. Tapping a day cell selects it; onChange
 * then asks for a redraw.
 */
public class ForecastBuilder {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY_MILLIS = 24 * 3600 * 1000L;

	/**
	 * Fires when the views must be built again.
	 */
	public final Signal onChange = new Signal();
	public boolean compact;
	public boolean showDetails = true;
	public boolean showLabels = true;

	private final MomentModel model;
	private final Context context = App.getInstance().getContext();
	private final WeatherIconPicker iconPicker = new WeatherIconPicker();
	private CellData cellData;
	private PendingIntentProvider clickIntentProvider;
	private ForecastConfig locationIntentProvider;
	private RemoteViewsDecorator decorator;
	private int width;
	private int height;
	private boolean portrait = true;
	/**
	 * Index of the highlighted day cell, set by setSelectedDay or by a day cell tap through
	 * forwardIntent.
	 */
	private int selectedDay;
	private int forecastMode;
	private boolean showControls = true;
	private boolean dimmed;
	private boolean enabled = true;
	private boolean paused;
	private boolean preview;
	/**
	 * While false, onLocationUpdate fires nothing.
	 */
	private boolean started;

	public ForecastBuilder(MomentModel model) {
		this.model = model;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/**
	 * Number of day cells that fit the width, at least one; the compact form shows at most four.
	 */
	private int getDayCount() {
		int cellWidth = context.getResources().getDimensionPixelSize(R.dimen.forecast_cell_width);
		// With a 100 px cell, 500 px gives 5 cells and 50 px gives max(1, 0) = 1; an unknown width
		// (0 or less) gives 5, and compact caps the result at 4.
		int count = width <= 0 ? 5 : Math.max(1, width / cellWidth);
		return compact ? Math.min(count, 4) : count;
	}

	public int getForecastHeight() {
		// 58 dp compact or 110 dp full, converted to pixels for the screen density.
		return DensityUtil.dpToPx(context, compact ? 58 : 110);
	}

	/**
	 * True when the location has forecast points to show.
	 */
	public boolean hasForecast() {
		ForecastWeather forecast = model.location.weather.forecast;
		return forecast.forecastPoints != null && !forecast.forecastPoints.isEmpty();
	}

	public RemoteViews build() {
		Location location = model.location;
		LocationInfo info = location.getInfo();
		CellContainer container = new CellContainer();
		container.setLayout(R.layout.forecast_widget_layout);
		container.setTimeBarVisible(false);
		int count = getDayCount();
		// build must be preceded by setForecastInfo, because cellData is read here and in each
		// cell; false asks for the normal, not the alternate, style.
		ForecastStyles.ForecastStyle style = ForecastStyles.getStyle(cellData, false);
		// Days are counted in the location's local time, formatted as if it were GMT.
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
		dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = model.moment.getLocalTimeMs();
		// Truncates to the local midnight: a now of 1.5 days in ms gives 1 day.
		long dayStart = now - now % DAY_MILLIS;
		// The zone is in hours; 5.5 gives 5.5 * 3,600,000 = 19,800,000 ms.
		long zoneOffset = (long) (model.moment.getTimeZone() * TimeUtil.HOUR_MS);
		for (int i = 0; i < count; i++) {
			DayCell cell = new DayCell();
			cell.setLayout(R.layout.forecast_widget_day_cell);
			cell.setPosition(i);
			cell.setCellCount(count);
			cell.weatherIcon = cellData.label;
			cell.textColor = cellData.detail | 0xff000000;
			cell.alpha = style.alpha;
			cell.backgroundColor = i == selectedDay ? YoColor.BRAND_COLOR : style.backgroundColor;
			cell.setHighlighted(i == selectedDay);
			cell.setEnabled(enabled && !dimmed);
			// Day 0 uses the current moment; day i uses local noon of the i-th next day, dayStart
			// + i days + 12 hours, the middle of that day.
			long time = i == 0 ? now : dayStart + i * DAY_MILLIS + 12 * 3600 * 1000L;
			cell.setDayName(showLabels ? dayFormat.format(time) : "");
			// Subtracting the offset turns local time into GMT for the forecast lookup: in a +3
			// zone local noon becomes 9:00 GMT. Day 0 shows the current weather instead of a
			// forecast point.
			MomentWeather weather = i == 0 ? location.weather.current.weather : findForecast(time - zoneOffset);
			// A day without weather hides its icon and gets no temperature.
			cell.setIconVisible(weather != null);
			if (weather != null) {
				cell.setTemperature(WeatherUtil.formatTemperature(weather, false));
				// Only day 0 can be drawn as night; later days are looked up at noon and drawn as
				// day.
				cell.iconOffset = iconPicker.pickForDayTime(weather, i == 0 && model.isNight());
			}
			// No tap intents are attached in preview or when disabled, so those cells do nothing
			// on a tap.
			if (clickIntentProvider != null && enabled && !preview) {
				cell.setClickIntent(clickIntentProvider.create(i, false, info, time));
			}
			container.addCell(cell);
		}
		// The hour cells of today go below the days, except in the compact form.
		if (showDetails && !compact) {
			NotificationStyler timeBar = new NotificationStyler();
			timeBar.iconSet = cellData.label;
			CellBuilder cells = new CellBuilder(model.moment, location);
			cells.setContainer(container);
			cells.setForecast(timeBar);
			cells.setCellStyle(cellData);
			// Hour cells get details only under the same enabled and not-preview rule as the day
			// intents.
			cells.setShowDetails(enabled && !preview);
			cells.setProvider(locationIntentProvider);
			cells.buildCells();
			container.setTimeBarVisible(true);
		}
		// The header cell holds the location name and the controls, which may be hidden.
		if (decorator != null) {
			ButtonsCell header = new ButtonsCell();
			header.weatherIcon = cellData.label;
			header.backgroundColor = style.backgroundColor;
			// visibility is set after the decorator runs, so showControls decides the buttons
			// whatever the decorator set.
			header.setListener(views -> {
				decorator.decorateViews(views);
				WidgetViewUtils.setVisible(views, R.id.buttons_container, showControls);
			});
			container.setAdditionalCell(header);
		}
		RemoteViews views = container.getRemoteViews();
		if (locationIntentProvider != null && enabled && !preview) {
			// Called with index -1 and time 0, unlike day cells, which pass their index and time.
			PendingIntent open = locationIntentProvider.create(-1, true, info, 0);
			views.setOnClickPendingIntent(R.id.forecast_row1, open);
		}
		return views;
	}

	private MomentWeather findForecast(long time) {
		ForecastWeather forecast = model.location.weather.forecast;
		List<WeatherPoint> points = forecast.forecastPoints;
		if (points == null || points.isEmpty()) return null;
		// A point index of -1, like an empty or missing list, gives null, so the cell shows no
		// weather.
		int i = forecast.findForecastPointIndexForGmt(time);
		return i == -1 ? null : points.get(i).getWeather();
	}

	/**
	 * A day cell tap ("extra_item_id" = day index) selects that day for the widget.
	 */
	public void forwardIntent(Intent intent) {
		// Intents without a day index are ignored.
		if (!intent.hasExtra("extra_item_id")) return;
		int day = intent.getIntExtra("extra_item_id", 0);
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// A negative day, or a missing widget id (read as -1), is ignored.
		if (day < 0 || widgetId == -1) return;
		// The choice is stored per widget id in the app as well as locally, then onChange asks for
		// a rebuild with the new highlight.
		AppHost.getInstance().getSelectedDayProvider().setSelectedDay(widgetId, day);
		selectedDay = day;
		onChange.dispatch(null);
	}

	/**
	 * The widget's location got new weather.
	 */
	public void onLocationUpdate(LocationUpdateEvent event) {
		if (!started || paused) return;
		onChange.dispatch(null);
	}

	/**
	 * Returns true when the size changed.
	 */
	public boolean setSize(int width, int height, boolean portrait) {
		// Compared before the fields are overwritten, so the result reflects the old size.
		boolean changed = this.width != width || this.height != height || this.portrait != portrait;
		this.width = width;
		this.height = height;
		this.portrait = portrait;
		return changed;
	}

	public void layout(int width, int height, boolean animate) {
		// Keeps the current orientation; only width and height change.
		setSize(width, height, portrait);
	}

	public void setForecastInfo(CellData cellData) {
		this.cellData = cellData;
	}

	public void setClickIntentProvider(PendingIntentProvider provider) {
		clickIntentProvider = provider;
	}

	public void setForecastLocationIntentProvider(ForecastConfig provider) {
		locationIntentProvider = provider;
	}

	public void setDecorator(RemoteViewsDecorator decorator) {
		this.decorator = decorator;
	}

	public void setSelectedDay(int day) {
		selectedDay = day;
	}

	/**
	 * 0 shows days; other modes are kept for the clock widget's forecast switch.
	 */
	public void setForecastMode(int mode) {
		forecastMode = mode;
	}

	public void setShowControls(boolean value) {
		showControls = value;
	}

	public void setDimmed(boolean value) {
		dimmed = value;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setPaused(boolean value) {
		paused = value;
	}

	public void setPreview(boolean value) {
		preview = value;
	}
}
