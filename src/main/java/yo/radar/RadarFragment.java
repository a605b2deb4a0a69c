/*
 * Shows a Google map with an animated radar tile overlay, a timeline seek bar and a row of
 * weather-icon cells lined up under that timeline. createView reads the host intent extras,
 * configures the radar server, looks up the views and enters scene 1. onStart then asks for the
 * map asynchronously, and onMapReady builds the TileOverlayController and hooks its signals and
 * the buttons to small listener objects that each receive this fragment. The map, the overlay
 * controller, the load queue and the Location are shared state. They are created in that order and
 * released in onDestroyView, which also sets isDestroyed so that late seek and frame callbacks
 * return at once.
 */
package yo.radar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.transitionseverywhere.Scene;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.runtime.App;
import app.runtime.AppLog;
import app.collections.ListUtils;
import app.locale.RsLocale;
import app.task.composite.CompositeTask;
import app.ui.BaseFragment;
import app.ui.widget.DensityUtil;
import app.ui.animation.AnimationHelper;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.DisplayUtils;
import rs.lib.util.StringUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.startup.TrialManager;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.cwf.Cwf;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.radar.overlay.RadarServerConfig;
import yo.radar.overlay.RadarSource;
import yo.radar.overlay.TileOverlayController;
import yo.radar.overlay.TilePeriod;
import yo.radar.tile.MapUrls;
import yo.radar.tile.view.MapTouchInterceptView;
import yo.radar.tile.view.RadarPlayButton;
import yo.radar.tile.view.RadarTimeControlBar;
import yo.radar.tile.view.SeekBarWithLabel;
import yo.radar.tile.view.TimeCell;
import yo.radar.tile.view.TimeLineSeekBar;
import yo.radar.tile.view.WeatherCell;
import yo.radar.tile.view.WeatherCellsBar;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;
import yo.widget.WidgetIconHelper;

/**
 * Fragment which shows animated radar maps with interactive seek bar.
 */
public class RadarFragment extends BaseFragment {
    static final String TAG = AppConstants.TAG_PREFIX + "::RadarFragment";
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private boolean isMapReady;
    private int defaultCellCount = 9;
    /**
     * Divisor of the available width in computeCellLayout, so a base cell is always a tenth of
     * that width; in landscape it also caps how many cells are spread before gaps are added.
     */
    private final int maxCellCount = 10;
    /**
     * Replaced as a whole by buildWeatherCells and handed to the cells bar by updateWeatherCells;
     * stays at its previous value when buildWeatherCells returns early.
     */
    private List<WeatherCell> weatherCells;

    /**
     * Starts at -1 so the first setScene call always runs; setScene ignores a request for the
     * scene already shown.
     */
    private int currentScene = -1;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; used only
     * to repeat the debug statistics every 1000 ms.
     */
    private Handler handler = new Handler();
    private ViewGroup contentView;
    private int initialScene = 0;
    private int previousScene = initialScene;
    private SeekBar seekBar;
    /**
     * Set in onDestroyView and checked first by onProgressChanged and onFrameChanged, which can
     * still fire after the views are gone.
     */
    boolean isDestroyed;
    boolean dataPrepared;
    private RadarPlayButton topPlayButton;
    /**
     * Starts as topPlayButton; updateTimeline swaps it for the control bar's button when play is
     * shown in landscape, so later state resets act on whichever button is on screen.
     */
    RadarPlayButton playButton;
    /**
     * Portrait or landscape legend, chosen in createView; animateBottomSectionIn shows the
     * portrait one directly and hands the landscape case to its animation listener.
     */
    View legendView;

    private TextView tileInfoView;
    private TextView memInfoView;
    private boolean ignoreSeek;
    /**
     * Overwritten in createView from the "extra_loc_cat" extra and passed to TileOverlayController
     * in onMapReady to pick the tile region.
     */
    private MapUrls.Region locationCategory = MapUrls.Region.UNITED_STATES;
    private WeatherIconPicker iconPicker = new WeatherIconPicker();

    @Nullable
    RadarTimeControlBar timeControlBar;
    private View bottomSection;
    private boolean isLandscape;
    private TextView timeBadge;
    private Button buyButton;
    View touchInterceptor;
    private MapTouchInterceptView mapTouchView;
    private int defaultApi = 1;

    /**
     * Read from the "extra_api" extra in createView, falling back to defaultApi (1), and passed
     * unchanged to TileOverlayController.
     */
    private int apiVersion = defaultApi;
    private String locationId;
    private String baseUrl = null;
    private String networkId = null;
    private String contentProviderId = null;

    public RadarFragment() {
        // Instance retention is off, so a configuration change rebuilds the fragment and
        // createView reads the orientation again.
        setRetainInstance(false);
        setTag("RadarFragment");
    }

    private void notImplemented() {
        throw new Error("NOT implemented");
    }

    /**
     * Exists only between onMapReady and onDestroyView; methods that read moments or the layer
     * from it need onMapReady to have run.
     */
    TileOverlayController radar;
    CompositeTask loadQueue;

    /**
     * Created by loadWeather and disposed in onDestroyView; buildWeatherCells, updateTimeline and
     * showTimeBadge read its weather and time zone.
     */
    Location location;
    boolean flagS;

    private void tintProgressBar() {
        // The colour is applied with SRC_IN to both the indeterminate and the progress drawable,
        // so the bar shows it in either mode; showStage calls this for the loading stage 3.
        ProgressBar progressBar = (ProgressBar)findView(R.id.progress_bar);
        int color = ContextCompat.getColor(getActivity(), R.color.radar_progress_color);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    final void animateBottomSectionIn() {
        // The landscape legend is not made visible here; the flag goes to
        // ControlsAnimationListener, which receives the animation events of the slide-up.
        boolean isLandscapeLegend = (legendView.getId() == R.id.landscape_mode_legend);
        if (!isLandscapeLegend) {
            legendView.setVisibility(View.VISIBLE);
        }
        bottomSection.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.radar_botton_up_animation);
        animation.setAnimationListener(new ControlsAnimationListener(this, isLandscapeLegend));
        bottomSection.startAnimation(animation);
    }

    final void showMemoryStats() {
        String text = "";
        text += "Memmory stats.\n";
        // maxMemory is the heap limit and totalMemory the heap allocated so far, both shown in
        // whole MB by integer division; for example 268435456 bytes / 1048576 = 256.
        text += "Total: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB\n";
        text += "Consumed: " + Runtime.getRuntime().totalMemory() / (1024 * 1024) + "MB\n";
        text += "Acme support team.";
        memInfoView.setText(text);
        // Queues IfActiveUpdateRunnable on the handler after one second, so the panel keeps
        // refreshing for as long as that runnable posts again.
        handler.postDelayed(new IfActiveUpdateRunnable(this), 1000);
    }

    final void showTileStats() {
        String text = "";
        // Before onMapReady or after onDestroyView radar is null, and both counts then show 0.
        int count = radar == null ? 0 : radar.getCacheSize();
        text += "Tiles stats.\n";
        text += "total count: " + count + "\n";
        count = radar == null ? 0 : radar.getLoadingCount();
        text += "request count: " + count;

        tileInfoView.setText(text);
        handler.postDelayed(new IfActiveRefreshRunnable(this), 1000);
    }

    @Override
    public void onDestroyView() {
        // Teardown cancels pending weather loads and destroys the overlay before the map is
        // cleared, and detaches the touch view so it stops forwarding touches to the destroyed
        // overlay's tile view.
        DebugLog.debug(TAG, "onDestroyView");
        isDestroyed = true;
        Crashlytics.setBool("myIsDestroyed", true);
        if (loadQueue != null) {
            loadQueue.cancel();
            loadQueue = null;
        }

        if (radar != null) {
            radar.destroy();
            radar = null;
        }

        mapTouchView.setMapTouchInterceptionListener(null);

        if (googleMap != null) {
            googleMap.clear();
        }
        googleMap = null;
        // Clearing the ready flag makes the next onStart request a fresh map through getMapAsync.
        isMapReady = false;

        if (location != null) {
            location.dispose();
            location = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean playServicesReady = checkPlayServices();
        // The map is requested only while none is held; its result arrives in MapReadyHandler, so
        // onMapReady runs some time after onStart returns.
        if (!isMapReady && playServicesReady) {
            mapFragment.getMapAsync(new MapReadyHandler(this));
        }
    }

    @Override
    public void onStop() {

        if (radar != null) {
            // Halts overlay playback whenever the fragment leaves the screen, and puts the play
            // button back to action state 0.
            radar.stop();
        }

        if (timeControlBar != null) {
            playButton.setActionState(0);
        }

        super.onStop();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability service = GoogleApiAvailability.getInstance();
        // When Play services are not available, an error dialog is shown with request code 11 and
        // CancelDialogListener handles its cancellation; both paths return true.
        int rc = service.isGooglePlayServicesAvailable(getActivity());
        if (rc == ConnectionResult.SUCCESS) return true;
        service.showErrorDialogFragment(getActivity(), rc, 11, new CancelDialogListener(this));

        return true;
    }


    final void updateTimeline() {

        TrialManager trialManager = AppHost.getInstance().getModel().getTrialManager();
        // Extra timeline features are on when debug logging is enabled or the trial is unlocked;
        // the play control then lives in the control bar in landscape and in the top button in
        // portrait.
        boolean showFeatures = AppLog.debugEnabled || trialManager.isUnlocked();

        boolean showPlay = isLandscape && showFeatures;
        timeControlBar.setPlayVisible(showPlay);
        if (showPlay) {
            playButton = timeControlBar.getPlayButton();
        }
        topPlayButton.setVisibility(isLandscape || !showFeatures ? View.GONE : View.VISIBLE);

        TimeLineSeekBar seekBar = timeControlBar.getSeekBar();
        // The four Foreca radar layers make the seek bar round its values up; every other layer
        // keeps the seek bar's own rounding mode.
        switch (radar.getLayer()) {
            case FORECA_AUSTRALIA_RADAR:
            case FORECA_NA_RADAR:
            case FORECA_JAPAN_RADAR:
            case FORECA_EU_RADAR:
                seekBar.setRoundingMode(BigDecimal.ROUND_UP);
                break;
        }
        seekBar.setTimeZone(location.getInfo().getTimeZone());
        List<TilePeriod> periods = radar.getMoments();
        // Returns before setMax so that an empty frame list never sets a maximum of -1; the
        // play-button listeners are then not added either.
        if (periods.isEmpty()) return;

        String liveString = RsLocale.translate("LIVE");

        // The seek bar runs from 0 to frames - 1 with one label per frame built by CellBuildTask,
        // and it starts at the frame picked by SelectedFrameCondition.
        int selectedFrameIndex = ListUtils.findIndex(periods, new SelectedFrameCondition(this));

        seekBar.setMax(periods.size() - 1);
        ArrayList<TimeCell> labels = new ArrayList<>();
        ListUtils.forEachIndexed(periods, new CellBuildTask(this, liveString, periods, labels));
        seekBar.setValues(labels);
        seekBar.setProgress(selectedFrameIndex);
        playButton.playAnimator.add(new FrameForwardListener(this));
        playButton.pauseAnimator.add(new FrameBackListener(this));

        seekBar.setProgressChangeListener(new TimeLineSeekListener(this));
    }


    final void updateWeatherCells() {
        // Pixel sizes are cast to int, which truncates, so a cell width of 92.7 px becomes 92.
        CellLayout layout = computeCellLayout();

        WeatherCellsBar cellsBar = timeControlBar.getSeekBar().getWeatheCellsBar();
        cellsBar.setCellWidth((int)layout.cellWidth);
        cellsBar.setCellHorizontalPadding((int)layout.horizontalPadding);
        cellsBar.setWeatherCells(weatherCells);
    }

    private int getCellCount() {
        // Cell count is the usable timeline width divided by one cell plus its gap, rounded; with
        // a 1500 px width and a 92.7 + 22.68 px layout this gives 13.
        CellLayout layout = computeCellLayout();
        return Math.round(computeWidth(false) / layout.getTotalWidth());
    }

    private CellLayout computeCellLayout() {
        // The base width comes from getAvailableWidth, which uses the shorter screen side, so a
        // cell is the same size in both orientations; portrait always returns it with no gap.
        // Example: 927 px available gives 92.7 px cells.
        float cellWidth = getAvailableWidth() / maxCellCount;
        CellLayout result = new CellLayout(cellWidth, 0);
        if (!isLandscape) return result;
        float availableWidth = computeWidth(false);
        int cellCount = Math.round(availableWidth / cellWidth);
        // Landscape with ten cells or fewer fitting keeps zero gaps; with 1500 px and 92.7 px
        // cells round(16.18) = 16, so gaps are computed.
        if (cellCount <= maxCellCount) return result;

        float totalPadd = availableWidth - cellWidth * maxCellCount;
        float gapWidth = totalPadd / maxCellCount;
        // 30%
        if (gapWidth / cellWidth <= 0.3f) return new CellLayout(cellWidth, gapWidth);

        // 20%
        float minGapWidth = 0.2f * cellWidth;
        float paddedCellWidth = cellWidth + minGapWidth;
        // let's find out the remainder.
        float remainder = availableWidth % paddedCellWidth;
        // Cells are instead packed at a 20% gap and the leftover is spread over them: padded
        // 111.24 px, 1500 % 111.24 = 53.88, round(13.48) = 13 cells, 53.88 / 13 = 4.14 extra, so
        // the gap is 22.68 px.
        cellCount = Math.round(availableWidth / paddedCellWidth);

        float correction = remainder / cellCount;

        result = new CellLayout(cellWidth, minGapWidth + correction);
        return result;
    }

    private float getAvailableWidth() {
        Context context = App.getInstance().getContext();
        int[] wh = DisplayUtils.getScreenSizePx(context);
        // The shorter side is used so the result does not depend on orientation; the legend and
        // edge paddings are taken off both sides.
        float width = Math.min(wh[0], wh[1]);
        Resources res = getResources();
        int buttonLeftMargin = res.getDimensionPixelSize(R.dimen.action_button_left_margin);
        float buttonSize = DensityUtil.dpToPx(context, 48);
        float legendPad = DensityUtil.dpToPx(context, 9.5f);
        float otherHidden = DensityUtil.dpToPx(context, 16);

        float result = width;
        result -= (legendPad + otherHidden) * 2;
        return result;
    }

    private class CellLayout {
        private final float cellWidth;
        private final float horizontalPadding;

        public CellLayout(float cellWidth, float horizontalPadding) {
            this.cellWidth = cellWidth;
            this.horizontalPadding = horizontalPadding;
        }

        public float getTotalWidth() {
            return cellWidth + horizontalPadding;
        }
    }

    final void hideTimeBadge() {
        // The fade starts only while the badge is visible, so repeated calls during touches leave
        // a hidden badge alone.
        if (timeBadge.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeOutAndHide(timeBadge);
        }
    }


    final void loadWeather() {
        DebugLog.verbose(TAG, "loadWeather: %s", locationId);
        LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
        // A new Location is built on each call with the id from the intent, and it replaces the
        // field, which onDestroyView disposes.
        location = new Location(lm, "radar");
        location.setId(locationId);


        LocationWeather lw = location.weather;
        CurrentWeather current = lw.current;
        ForecastWeather forecast = lw.forecast;

        // Current conditions and the forecast are bound to two different provider ids before their
        // requests are created.
        current.setProviderId("foreca-nowcasting");
        forecast.setProviderId("foreca");

        // preparing loading from server
        loadQueue = new CompositeTask();
        // Both weather requests go into the queue under the "parallel" mode and the cell-preparing
        // task under "successive"; the task receives the radar moments, so radar must already
        // exist.
        WeatherLoadTask loadCurrentWeatherTask = new WeatherLoadTask(current.createRequest());
        loadQueue.add(loadCurrentWeatherTask, false, "parallel");
        WeatherLoadTask loadForecastWeatherTask = new WeatherLoadTask(forecast.createRequest());
        loadQueue.add(loadForecastWeatherTask, false, "parallel");
        List<TilePeriod> moments = radar.getMoments();
        PrepareWeatherCellsTask prepareTask = new PrepareWeatherCellsTask(this, moments);

        loadQueue.add(prepareTask, false, "successive");
        // The finish listener is attached before start, so the finish signal cannot fire while
        // nothing listens.
        loadQueue.onFinishSignal.add(new PrepareDataFinishedListener(this));
        loadQueue.start();
    }

    private float computeWidth(boolean forceLandscape) {
        Context context = App.getInstance().getContext();
        int[] wh = DisplayUtils.getScreenSizePx(context);
        // Outside forced mode the width is the first value from DisplayUtils; in landscape with
        // navigation bar position 2 the status bar height is also subtracted from it.
        float width = wh[0];
        boolean isFullScreen = forceLandscape;
        if (forceLandscape) {
            // Forced mode takes the shorter side and skips the navigation-bar check.
            width = Math.min(wh[0], wh[1]);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int navBarPosition = ActivityUtil.getNavigationBarPosition(context);
            isFullScreen = navBarPosition == 2;
            if (isFullScreen) {
                width -= ActivityUtil.getStatusBarHeight(context);
            }
        }

        Resources res = getResources();
        int buttonLeftMargin = res.getDimensionPixelSize(R.dimen.action_button_left_margin);
        float buttonSize = DensityUtil.dpToPx(context, 48);
        float legendPad = DensityUtil.dpToPx(context, 9.5f);
        float otherHidden = DensityUtil.dpToPx(context, 16);

        float result = width;
        // In landscape the play button and its left margin sit beside the timeline, so their width
        // is not counted as timeline space.
        result -= isLandscape ? buttonLeftMargin + buttonSize : 0;
        result -= (legendPad + otherHidden)*2;
        return result;
    }

    /**
     * Holds every TimeRange that touches one weather cell, so each end of the cell can be resolved
     * by a different range.
     */
    private static class RangeGroup {
        private List<TimeRange> ranges = new ArrayList<>();

        public void add(TimeRange range) {
            ranges.add(range);
        }

        /**
         * Returns -1 when no held range contains the position; buildWeatherCells treats -1 at a
         * cell's end as a failure.
         */
        public long getTimeAt(float v) {
            TimeRange found = findRange(v, ranges);
            return found == null ? -1 : found.getTimeAt(v);
        }

        @Nullable
        public static TimeRange findRange(float v, List<TimeRange> ranges) {
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                if (range.inRange(v, range.start, range.end)) {
                    return range;
                }
            }
            return null;
        }
    }

    /**
     * Maps one stretch of the normalized 0..1 timeline, start to end, onto the time span between
     * two consecutive radar frames.
     */
    private static class TimeRange {
        public float start;
        public float end;
        public TilePeriod fromPoint;
        public TilePeriod toPoint;

        public long getTimeAt(float fraction) {
            // Interpolation goes through a whole percent, so times move in steps of 1% of the
            // span; for start 0.25, end 0.5 and v 0.3, percent is 20 and a 600000 ms span gives
            // from + 120000.
            int percent = Math.round(((fraction - start) / (end - start)) * 100f);
            long timeRangeSize = toPoint.getTime() - fromPoint.getTime();
            long timeOffset = percent * timeRangeSize / 100;
            return fromPoint.getTime() + timeOffset;
        }

        @Override
        public String toString() {
            return String.format("[%s,%s,%s,%s]", Float.toString(start), Float.toString(end), fromPoint.getLabel(), toPoint.getLabel());
        }

        /**
         * True when either end of the given interval lies in this range, using inclusive bounds.
         */
        public boolean containsValue(float start, float end) {
            return inRange(start, this.start, this.end) || inRange(end, this.start, this.end);
        }

        public static final boolean inRange(float v, float start, float end) {
            return v >= start && v <= end;
        }
    }

    private void setScene(int index) {
        // Asking for the scene already shown does nothing, so a scene's enter and exit actions run
        // once per change.
        if (index == currentScene) return;
        currentScene = index;
        int layoutId = getSceneLayout(currentScene);

        Scene scene = Scene.getSceneForLayout(contentView, layoutId, getActivity());
        runScene(index, scene);
    }

    final void showStage(int index) {
        // Stage 1 runs stageMain and stage 3 tints the loading progress bar; indices with no case
        // do nothing.
        switch (index) {
            case 1:
                stageMain();
                break;

            case 3:
                tintProgressBar();
                break;

            case 4:
                notImplemented();
                break;
        }
    }

    private int getSceneLayout(int index) {
        // Any index other than 1, 3 or 4 yields 0 rather than a layout id.
        int layoutId = 0;
        switch (index) {
            case 1:
                layoutId = R.layout.scene_map_main;
                break;

            case 3:
                layoutId = R.layout.scene_map_loading;
                break;

            case 4:
                layoutId = R.layout.scene_demo;
                break;
        }
        return layoutId;
    }

    final void buildWeatherCells(List<TilePeriod> radarFrames) {
        // Cells are laid out in normalized timeline units, each 1 / cellCount wide, and every cell
        // is looked up in the ranges between radar frames.
        int cellCount = getCellCount();

        List<WeatherCell> weatherCells = new ArrayList<>(cellCount);

        float cellWidth = 1 / (float)cellCount;

        TilePeriod activeFrame = ListUtils.find(radarFrames, new ActiveFrameCondition(this));

        LocationWeather lw = location.weather;
        CurrentWeather current = lw.current;
        ForecastWeather forecast = lw.forecast;

        List<WeatherPoint> weatherPoints = forecast.forecastPoints;
        List<TimeRange> timeRanges = buildTimeRanges(radarFrames);

        String data = StringUtils.concat("cellCount=", Integer.toString(cellCount), "iconWidth=", Float.toString(cellWidth), "timeRanges=", Integer.toString(timeRanges.size()));
        DebugLog.debug(TAG, "prepareWeatherCellsData: %s", data);

        for (int i = 0; i < cellCount; i++) {
            float cellStart = i * cellWidth;
            float cellEnd = cellStart + cellWidth;
            // Float steps need not add up to exactly 1, so the last cell is stretched to 1 to
            // reach the final frame.
            if (i == cellCount - 1 && cellEnd != 1) {
                DebugLog.debug(TAG, "prepareWeatherCellsData: setting cellEnd to 1.0 instead of %f", cellEnd);
                cellEnd = 1;
            }
            RangeGroup tr = findCell(cellStart, cellEnd, timeRanges);
            // If a cell touches no range, for example when fewer than two frames give an empty
            // range list, the method returns and the earlier weatherCells are kept.
            if (tr == null) {
                return;
            }

            long fromTimeMillis = tr.getTimeAt(cellStart);
            long toTimeMillis = tr.getTimeAt(cellEnd);
            if (toTimeMillis == -1) {
                // With strict checks on, a missing end time throws; otherwise the method gives up
                // without replacing the earlier cells.
                if (AppLog.strictChecks) {
                    throw new IllegalStateException("Range sequences does NOT contain value");
                }
                return;
            }

            WeatherCell cell = new WeatherCell();
            // The cell holding the active frame is the highlighted one; the interval is half-open,
            // so a frame exactly on a cell boundary belongs to the next cell.
            boolean isSelected = activeFrame.getTime() >= fromTimeMillis && activeFrame.getTime() < toTimeMillis;

            List<WeatherPoint> weatherInRange = filterPoints(fromTimeMillis, toTimeMillis, weatherPoints);
            WeatherPoint strongestWeather = findStrongestPoint(weatherInRange);
            if (strongestWeather != null) {
                cell.iconRes = getWeatherIcon(strongestWeather.getWeather());
            }

            cell.highlighted = isSelected;
            if (isSelected) {
                boolean isStillWeather = true;

                MomentWeather currentWeather = current.weather;
                if (strongestWeather != null) {
                    int forecastPrecipPriority = Cwf.getPrecipPriority(strongestWeather.getWeather().sky.precipitation.mode);
                    int currentPrecipPriority = Cwf.getPrecipPriority(currentWeather.sky.precipitation.mode);
                    // The highlighted cell shows the current observation unless the forecast's
                    // strongest precipitation has a strictly higher Cwf priority than the current
                    // one.
                    isStillWeather = forecastPrecipPriority <= currentPrecipPriority;
                }

                if (isStillWeather) {
                    cell.iconRes = getWeatherIcon(currentWeather);
                }
            }

            weatherCells.add(cell);
        }
        this.weatherCells = weatherCells;
    }

    @Nullable
    private static WeatherPoint findStrongestPoint(List<WeatherPoint> weatherInRange) {
        // Returns null for an empty list; otherwise it keeps the first point with the highest
        // precipitation priority, since only a strictly greater priority replaces it.
        WeatherPoint strongest = weatherInRange.isEmpty() ? null : weatherInRange.get(0);
        if (weatherInRange.size() == 0) return strongest;

        for (int j = 0; j < weatherInRange.size(); j++) {
            WeatherPoint point = weatherInRange.get(j);
            int weatherIntensity = Cwf.getPrecipPriority(point.getWeather().sky.precipitation.mode);
            int currentIntensity = Cwf.getPrecipPriority(strongest.getWeather().sky.precipitation.mode);
            if (weatherIntensity > currentIntensity) {
                strongest = point;
            }
        }
        return strongest;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        DebugLog.verbose(TAG, "onStopTrackingTouch");
        hideTimeBadge();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        DebugLog.verbose(TAG, "onStartTackingTouch");
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.verbose(TAG, "onProgressChanged: progress=%d, fromUser=%b", progress, fromUser);
        if (isDestroyed) return;
        // A drag by the user stops playback, shows the overlay for the chosen frame and resets the
        // play button; programmatic changes only update the badge.
        if (fromUser) {
            ignoreSeek = false;
            radar.stop();
            TilePeriod period = (TilePeriod) radar.getMoments().get(progress);
            radar.showOverlayForMoment(period);
            playButton.setActionState(0);
        }
        if (radar == null) return;
        // The badge follows progress while playing or dragging; onStopTrackingTouch fades it out
        // again.
        if (radar.isPlaying() || fromUser) {
            showTimeBadge(progress);
        }
    }

    public void onFrameChanged(TilePeriod frame, int index, int progress) {
        if (isDestroyed) return;
        // Keeps the seek bar in step with playback; the thumb position comes from the progress
        // argument.
        if (timeControlBar != null) {
            timeControlBar.getSeekBar().setProgress(progress);
        }
    }

    final void showTimeBadge(int progress) {
        TilePeriod period = (TilePeriod) radar.getMoments().get(progress);
        // Frame times are kept in GMT and converted to the location's time zone before formatting.
        String text = TimeLineSeekBar.formatTime(TimeUtil.gmtToLocal(period.getTime(), location.getInfo().getTimeZone()));
        // Live frames read "LIVE" on every layer except NWS radar, which keeps the clock time.
        if (radar.getLayer() != RadarSource.NWS_RADAR && period.live) {
            text = RsLocale.translate("LIVE");
        }
        timeBadge.setText(text);
        timeBadge.setVisibility(View.VISIBLE);
    }

    private static void tintBadge(View view, Drawable drawable, int color) {
        // Copying the constant state and mutating gives a drawable of its own, so setting the
        // colour does not change other users of the same resource; a drawable that is not a
        // GradientDrawable leaves the background as it was.
        Drawable d = drawable.getConstantState().newDrawable().mutate();
        if (d instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable)d;
            gd.setColor(color);
            view.setBackground(gd);
        }
    }

    @NonNull
    private List<TimeRange> buildTimeRanges(List<TilePeriod> points) {
        ArrayList<TimeRange> timeRanges = new ArrayList<>();
        // n frames give n - 1 ranges of width 1 / (n - 1); with 5 frames they are [0,0.25] through
        // [0.75,1]. With one frame the step is infinite and the loop does not run, so the list is
        // empty.
        float step = 1/(float)(points.size() - 1);
        for (int i = 0; i <= points.size() - 2; i++) {
            TimeRange range = new TimeRange();
            range.fromPoint = points.get(i);
            range.toPoint = points.get(i + 1);
            range.start = i * step;
            range.end = range.start + step;
            timeRanges.add(range);
        }
        return timeRanges;
    }

    /**
     * @return weather icon depending on current weather state
     */
    @DrawableRes
    private int getWeatherIcon(MomentWeather weather) {
        // The resource id is worked out by adding the picker's daytime value to the base id for
        // the "shape" style; one resulting id is then swapped for a different large icon.
        int iconRes = WidgetIconHelper.getIconForStyle("shape") + iconPicker.pickForDayTime(weather, false);
        if (iconRes == R.drawable.weather_icons_color_large_15) {
            iconRes = R.drawable.weather_icons_large_15;
        }

        return iconRes;
    }

    final boolean isTouchInSeekArea(MotionEvent event) {
        // True when the touch falls in the band between the bottom section's top and the seek bar,
        // in the band below the bar, or in the strips of the seek-bar section to the left or right
        // of the axis.
        SeekBar seekBar = this.seekBar;
        SeekBarWithLabel labelSeekBar = timeControlBar.getSeekBar().getSeekBar();
        // top
        int[] loc = new int[2];
        bottomSection.getLocationOnScreen(loc);

        int[] seekLoc = new int[2];
        seekBar.getLocationOnScreen(seekLoc);
        float seekBarLeft = seekLoc[0] + seekBar.getPaddingLeft();
        float seekBarTop = seekLoc[1] + seekBar.getPaddingTop();


        boolean topInside = (event.getRawY() < seekBarTop) && (event.getRawY() > loc[1]);

        float leftBound = seekBarLeft;
        if (topPlayButton.getVisibility() == View.VISIBLE) {
            // When the top play button is visible, the band above the bar starts at that button's
            // right edge, so touches on the button are not counted.
            leftBound = topPlayButton.getRight();
        }
        boolean leftInside = event.getX() > (leftBound) && event.getX() < (seekBarLeft + labelSeekBar.getAxisWidth());

        // bottom
        boolean bottomInside = (event.getRawY() > (seekBarTop + seekBar.getHeight())) && (event.getRawY() < seekBarTop + bottomSection.getHeight());
        boolean rightInside = event.getX() > seekBarLeft && event.getX() < seekBarLeft + labelSeekBar.getAxisWidth();

        // left
        int[] seekBarSectionLoc = new int[2];
        ViewGroup seekBarSection = timeControlBar.getSeekBarSection();
        seekBarSection.getLocationOnScreen(seekBarSectionLoc);

        boolean leftSectionInside = (event.getRawX() <= seekBarLeft && event.getRawX() >= seekBarSectionLoc[0]) && (event.getRawY() >= seekBarSectionLoc[1] && event.getRawY() <= seekBarSectionLoc[1] + seekBarSection.getHeight());
        // right
        boolean rightSectionInside = (event.getRawX() >= seekBarLeft + labelSeekBar.getAxisWidth() && event.getRawX() <= seekBarSectionLoc[0] + seekBarSection.getWidth()) && (event.getRawY() >= seekBarSectionLoc[1] && event.getRawY() <= seekBarSectionLoc[1] + seekBarSection.getHeight());

        return topInside && leftInside || bottomInside && rightInside || leftSectionInside && (event.getRawY() >= seekBarSectionLoc[1] && event.getRawY() <= seekBarSectionLoc[1] + seekBarSection.getHeight()) || rightSectionInside && (event.getRawY() >= seekBarSectionLoc[1] && event.getRawY() <= seekBarSectionLoc[1] + seekBarSection.getHeight());
    }

    private void runScene(int index, Scene scene) {
        // The exit and enter actions must be set before enter(), which performs the scene change.
        scene.setExitAction(new DelayedFrameSelectRunnable(this, index));
        scene.setEnterAction(new DelayedFrameShowRunnable(this, index));
        scene.enter();
    }


    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        Intent intent = getHostIntent();
        // Without a host intent the method returns before marking the map ready, so the next
        // onStart asks for the map again.
        if (intent == null) {
            return;
        }

        // The camera is centred on the latitude and longitude extras, or on fixed defaults when
        // they are missing, at zoom 6, and a blue marker is placed at the same point.
        LatLng latLng = new LatLng(intent.getDoubleExtra("extra_lat", 40.7053110), intent.getDoubleExtra("extra_long", -74.2581954));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(6).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        DebugLog.debug(TAG, "onMapReady: locationCat=%s", locationCategory);
        isMapReady = true;

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_blue);

        MarkerOptions marker = new MarkerOptions();
        marker.alpha(0.9f);
        marker.position(new LatLng(latLng.latitude, latLng.longitude));
        marker.icon(icon);
        googleMap.addMarker(marker);


        TimelineCallbackAdapter cb = new TimelineCallbackAdapter(this);

        // The overlay controller is built only once the map exists; its stop and play signals keep
        // the play button and seek bar in step with playback.
        radar = new TileOverlayController(getActivity(), googleMap, cb, locationCategory, apiVersion);
        radar.stopSignal.add(new ActionStateResetListener(this));
        radar.playSignal.add(new SeekProgressListener(this));

        mapTouchView.setMapTouchInterceptionListener(radar.getTileView());
        radar.errorSignal.add(new LoadErrorListener(this));
        radar.loadingSignal.add(new LoadingStartedListener(this));
        radar.loadingFinishedSignal.add(new LoadingFinishedListener(this));
        // The ready listener is added with addOnce, so it runs on the first ready signal only.
        radar.readySignal.addOnce(new MultiTileListener(this));

        findView(R.id.reset_tiles).setOnClickListener(new ForwardClickListener(this));

        findView(R.id.show_debug_tiles).setOnClickListener(new BackClickListener(this));

        findView(R.id.zoom_in).setOnClickListener(new PlayClickListener(this));
        findView(R.id.zoom_out).setOnClickListener(new StopClickListener(this));

        // Overlays are shown only after every signal listener is attached, so no load, error or
        // ready event fires before its handler is in place.
        radar.showOverlays();
    }

    final void stageNone(int targetStage) {
    }

    private void stageMain() {

    }


    public void stageDemo() {

    }

    @NonNull
    private static List<WeatherPoint> filterPoints(final long fromTimeMillis, final long toTimeMillis, List<WeatherPoint> points) {
        return ListUtils.filter(points, new TimeRangeCondition(fromTimeMillis, toTimeMillis));
    }

    /**
     * Gathers every range that contains either end of the cell, or returns null when none does;
     * with thirds, cell [0.3,0.4] takes range 0 for its start and range 1 for its end.
     */
    @Nullable
    private RangeGroup findCell(float start, float end, List<TimeRange> timeRanges) {
        RangeGroup group = null;
        for (int i = 0; i < timeRanges.size(); i++) {
            TimeRange timeRange = timeRanges.get(i);
            if (timeRange.containsValue(start, end)) {
                if (group == null) {
                    group = new RangeGroup();
                }
                group.add(timeRange);
            }
        }
        return group;
    }

    @Override
    public View createView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // All setup comes from the host intent, which must be present here; the radar server is
        // configured before onMapReady creates the overlay that uses it.
        apiVersion = getHostIntent().getIntExtra("extra_api", defaultApi);
        locationId = getHostIntent().getStringExtra("extra_resolved_location_id");
        baseUrl = getHostIntent().getStringExtra("extra_base_url");
        networkId = getHostIntent().getStringExtra("extra_network_id");
        contentProviderId = getHostIntent().getStringExtra("extra_content_provider_id");

        RadarServerConfig.getInstance().setServer(baseUrl, networkId, contentProviderId);

        // A missing "extra_loc_cat" falls back to the United States region code.
        String locCat = getHostIntent().hasExtra("extra_loc_cat") ? getHostIntent().getStringExtra("extra_loc_cat") : MapUrls.Region.UNITED_STATES.getCode();
        locationCategory = MapUrls.Region.fromCode(locCat);

        AppLog.debug(StringUtils.concat("radarApi=", Integer.toString(apiVersion), "locationCat=", locCat, "locationId=", locationId));

        buyButton = (Button) findView(R.id.buy_button);
        // The buy button is shown, labelled and given a click handler only while the trial is
        // locked.
        if (!AppHost.getInstance().getModel().getTrialManager().isUnlocked()) {
            buyButton.setText(RsLocale.translate("Get Full Version"));
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new ShowLocationClickListener(this));
        }

        mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        contentView = (ViewGroup)findView(R.id.content);
        mapTouchView = (MapTouchInterceptView)findView(R.id.map_toch_intercept_view);
        DebugLog.enabled = true;
        DebugLog.verbose(TAG, "onCreate: base url: %s", baseUrl);

        // With debug logging on, the memory and tile panels are shown and their one-second refresh
        // cycles start.
        if (AppLog.debugEnabled) {
            findView(R.id.debug_info).setVisibility(View.VISIBLE);
            memInfoView = (TextView) findView(R.id.tv_meminfo);
            showMemoryStats();
            tileInfoView = (TextView) findView(R.id.tv_tile_info);
            showTileStats();
        }

        // The main scene is entered before the play button, legend, control bar and badge are
        // looked up.
        setScene(1);

        topPlayButton = (RadarPlayButton)findView(R.id.top_button);
        topPlayButton.playAnimator.add(new FrameForwardRefreshListener(this));
        topPlayButton.pauseAnimator.add(new FrameBackRefreshListener(this));
        playButton = topPlayButton;

        legendView = findView(R.id.control_bar_legend);
        // Landscape swaps in the landscape legend and time badge and hides the top play button,
        // because play then lives in the control bar.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            legendView = findView(R.id.landscape_mode_legend);
            topPlayButton.setVisibility(View.GONE);
        }

        TextView rainLegendTitle = (TextView)legendView.findViewById(R.id.left_legend_title);
        rainLegendTitle.setText(RsLocale.translate("Rain"));
        TextView snowLegendTitle = (TextView)legendView.findViewById(R.id.right_legend_title);
        snowLegendTitle.setText(RsLocale.translate("Snow"));

        timeControlBar = (RadarTimeControlBar)findView(R.id.control_bar);

        bottomSection = findView(R.id.bottom_section);
        seekBar = timeControlBar.getSeekBar().getSeekBar().getSeekBar();

        timeBadge = (TextView)findView(R.id.portrait_time_badge);
        if (isLandscape) {
            timeBadge = (TextView)findView(R.id.landscape_time_badge);
        }

        Drawable roundRect = ContextCompat.getDrawable(getActivity(), R.drawable.ic_round_rect);
        int badgeColor = ContextCompat.getColor(getActivity(), R.color.radar_grey_transparent);
        tintBadge(timeBadge, roundRect, badgeColor);

        TimeLineSeekBar timeLine = timeControlBar.getSeekBar();
        touchInterceptor = findView(R.id.touch_interceptor);
        // Touches on the interceptor view are handed to SeekBarTouchListener together with the
        // timeline.
        touchInterceptor.setOnTouchListener(new SeekBarTouchListener(this, timeLine));


        return null;
    }
}
