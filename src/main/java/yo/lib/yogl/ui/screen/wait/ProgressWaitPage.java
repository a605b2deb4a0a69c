/*
 * Shows a waiting page with a location title, the location's current temperature and weather icon,
 * a progress bar and a label for the screen's current task. The constructor builds every display
 * child. doAttach subscribes to the moment model, the location and the screen's task, then
 * refreshes progress, title and weather, and doDetach removes those same listeners. Each listener
 * re-runs one reflect method, and setLocationId pushes a new id into the owned location. doLayout
 * stacks title, temperature and icon from the top, and places the bar near the bottom with the
 * task and brand labels above it.
 */
package yo.lib.yogl.ui.screen.wait;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.display.DisplayContainer;
import app.display.TextureRegion;
import lib.display.widget.TextLabel;
import app.task.composite.Task2;
import app.runtime.ui.texture.TextureAtlas;
import app.ui.control.ProgressIndicator;

import app2.ThreadSession;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.yogl.ui.weather.WeatherIcon;

public class ProgressWaitPage extends WaitScreenPage {
	/**
	 * Id last passed to setLocationId; null blanks the weather and makes updateTitle show
	 * defaultMessage.
	 */
	private String myLocationId;
	private Location myLocation;
	private ProgressIndicator myProgressIndicator;
	private MomentModel myMomentModel;
	private WeatherIcon myWeatherIcon;
	private TextLabel myTemperatureTxt;
	private TextLabel myTitleTxt;
	private TextLabel myTaskLabelTxt;
	private DisplayContainer myWeatherContainer;
	private TextLabel myYoWindowTxt;
	
	public ProgressWaitPage(WaitScreen screen, LocationManager manager) {
		super(screen);
		// The page owns this location and its moment model, and releases both in doDispose.
		myLocation = new Location(manager, "progressWaitPage");
		myMomentModel = new MomentModel(myLocation, "WaitScreen");

		TextLabel titleTxt = new TextLabel(screen.mediumFontStyle);
		titleTxt.setMaxWidth(250 * DeviceConfig.density);
		myTitleTxt = titleTxt;
		addChild(myTitleTxt);
		
		myWeatherContainer = new DisplayContainer();
		addChild(myWeatherContainer);
		
		TextLabel temperatureTxt = new TextLabel(screen.temperatureFontStyle);
		// Placeholder until reflectWeather sets or clears the text.
		temperatureTxt.setText("?");
		myTemperatureTxt = temperatureTxt;
		myWeatherContainer.addChild(myTemperatureTxt);
		
		TextureAtlas worker = ThreadSession.current().worker;
		
		myYoWindowTxt = new TextLabel(screen.mediumFontStyle);
		myYoWindowTxt.setText(RsLocale.translate("YoWindow Weather"));
		myYoWindowTxt.setAlpha(0.7f);
		addChild(myYoWindowTxt);
		
		myTaskLabelTxt = new TextLabel(screen.mediumFontStyle);
		myTaskLabelTxt.setAlpha(0.7f);
		addChild(myTaskLabelTxt);

		myProgressIndicator = new ProgressIndicator();
		myProgressIndicator.setBarColor(0x498cc9);
		myProgressIndicator.setTrackColor(0x1f5d94);
		myProgressIndicator.setInset(0);
		addChild(myProgressIndicator);
		
		setInteractive(true);
		
		// Shows "Loading..." when the screen has no task or the task has no label.
		reflectTaskLabel();
		
	}
	
	/**
	 * Re-places only the task label, centered with its bottom 8 scaled units above the bar,
	 * matching doLayout, so a label change needs no full layout.
	 */
	private void layoutTaskLabel() {
		float r = stage.getKeyHandler().scale;
		TextLabel txt = myTaskLabelTxt;
		float x = (float)Math.floor(getWidth() / 2 - txt.getWidth() / 2);
		float y = (float)Math.floor(myProgressIndicator.getY() - r * 8 - txt.getHeight());
		txt.setX(x);
		txt.setY(y);
	}
	
	private void reflectTaskLabel() {
		String defaultTxt = RsLocale.translate("Loading") + "...";
		Task2 task = myScreen.getTask();
		myTaskLabelTxt.setText(task == null || task.getLabel() == null ? defaultTxt : task.getLabel());
	}
	
	private void reflectTaskProgress() {
		Task2 task = myScreen.getTask();
		// A total of zero hides the bar and also keeps the division below from dividing by zero.
		final boolean VALID = task != null && task.getTotalUnits() != 0;
		myProgressIndicator.setVisible(VALID);
		if (!VALID) return;
		float units = task.getUnits();
		// Overshoot is logged and clamped so the bar never passes full.
		if (units > task.getTotalUnits()) {
			AppLog.error("units > totalUnits, units=" + units + ", totalUnits=" + task.getTotalUnits() + ", task=" + task);
			units = task.getTotalUnits();
		}
		// Example: 30 of 120 units gives p = 0.25 and progress 25, since the indicator takes a
		// percentage.
		float p = units / task.getTotalUnits();
		myProgressIndicator.setProgress(p * 100);
	}
	
	private void reflectWeather() {
		// Without a location the temperature text is emptied, so doLayout skips it and the icon is
		// hidden.
		if (myLocationId == null) {
			myTemperatureTxt.setText("");
			if (myWeatherIcon != null) myWeatherIcon.setVisible(false);
			invalidate();
			return; 
		}
		
		// Weather is shown only when the temperature is a number and the weather has not expired.
		final boolean VALID = !Float.isNaN(myMomentModel.weather.temperature.getValue()) && !myMomentModel.weather.isExpired();
		myTemperatureTxt.setVisible(VALID);
		
		if (VALID) {
			String text = " " + WeatherUtil.formatTemperature(myMomentModel.weather, false);
			myTemperatureTxt.setText(text);
		}
		
		// The icon is built once, on the first refresh with a location, from the current thread's
		// "weather_icons_large" textures.
		if (myWeatherIcon == null) {
			TextureAtlas worker = ThreadSession.current().worker;
			TextureRegion[] atlas = worker.getTextures("weather_icons_large");
			myWeatherIcon = new WeatherIcon(atlas);
			
			myWeatherContainer.addChild(myWeatherIcon);
		}
		
		myWeatherIcon.setVisible(VALID);
		if (VALID) {
			myWeatherIcon.selectWeather(myMomentModel.weather, myMomentModel.isNight());
		}
		
		// Text and visibility changed, so doLayout must re-stack the column.
		invalidate();
	}
	
	private void updateTitle() {
		// The default message shows when there is no location id or no info for the resolved id;
		// otherwise the title and subtitle show, or nothing if the manager has no fixed home id.
		LocationInfo locationInfo = LocationInfoCollection.geti().get(myLocation.getResolvedId());
		boolean valid = myLocationId == null || locationInfo == null;
		
		String title;
		if (valid) {
			title = RsLocale.translate(defaultMessage);
		} else {
			title = locationInfo.formatTitleWithSubtitle();
			LocationManager manager = myLocation.getManager();
			if (manager.getFixedHomeId() == null) title = "";
		}
		
		myTitleTxt.setText(title);
	}
	
	@Override
	protected void doAttach() {
		invalidate();
		myMomentModel.setEnabled(true);
		myMomentModel.onChange.add(onMomentModelChange);
		myLocation.onChange.add(onLocationChange);
		
		// Listeners are added only for the task present now; a later task is wired by
		// doTaskChange.
		if (myScreen.getTask() != null) {
			myScreen.getTask().onProgressSignal.add(onTaskProgress);
			myScreen.getTask().onLabelChangeSignal.add(onTaskLabelChange);
		}
		
		reflectTaskProgress();
		updateTitle();
		reflectWeather();
	}
	
	@Override
	protected void doDetach() {
		myMomentModel.onChange.removeListener(onMomentModelChange);
		myLocation.onChange.removeListener(onLocationChange);
		myMomentModel.setEnabled(false);
		if (myScreen.getTask() != null) {
			myScreen.getTask().onProgressSignal.removeListener(onTaskProgress);
			myScreen.getTask().onLabelChangeSignal.removeListener(onTaskLabelChange);
		}
	}

	@Override
	protected void doDispose() {
		myMomentModel.dispose();
		myMomentModel = null;
		
		myLocation.dispose();
		myLocation = null;
	}
	
	@Override
	protected void doLayout() {
		// r is the stage's key-handler scale, and d = 8r is the gap used between all elements.
		float r = stage.getKeyHandler().scale;
		float d = 8 * r;
		float y = d;
		
		TextLabel txt = myTitleTxt;
		txt.setX((float)Math.floor(myWidth / 2 - txt.getWidth() / 2));
		// Title sits 64 scaled units plus a gap above the vertical center, but never nearer the
		// top than d; example: height 800, r = 1, title 30 high gives max(8, 400 − 30 − 8 − 64) =
		// 298.
		y = Math.max(y, getHeight() / 2 - txt.getHeight() - d - 64 * r);
		txt.setY((float)Math.floor(y));
		y = y + txt.getHeight();

		// Hide weather on tablets in landscape orientation
		boolean isWeatherVisible = !(DeviceConfig.isTablet && !stage.isPortrait());
		myWeatherContainer.setVisible(isWeatherVisible);
		
		// Weather icon and temperature
		if (myWeatherContainer.isVisible()) {
			
			// An empty temperature takes no space, so the icon moves up into its place.
			if (myTemperatureTxt.getText() != null && !myTemperatureTxt.getText().equals("")) {
				txt = myTemperatureTxt;
				txt.setX((float)Math.floor(myWidth / 2 - txt.getWidth() / 2));
				y += d;
				txt.setY((float)Math.floor(y));
				y = y + txt.getHeight();
			}
			
			if (myWeatherIcon != null && myWeatherIcon.isVisible()) {
				// Centered using 1.5 times the width to match the scale set below.
				myWeatherIcon.setX((float)Math.floor(myWidth / 2 - myWeatherIcon.getWidth() * 1.5f / 2));
				y += d;
				myWeatherIcon.setY((float)Math.floor(y));
				
				float scale = 1.5f;
				myWeatherIcon.setScaleX(scale);
				myWeatherIcon.setScaleY(scale);
				
				y = y + myWeatherIcon.getHeight();
			}
			
		}
		
		// Progress indicator
		ProgressIndicator pi = myProgressIndicator;
		// The bar spans the middle half of the width, d high, 15 scaled units above the bottom.
		pi.setX(getWidth() / 4);
		float y2 = myHeight - r * 15;
		pi.setY(y2);
		pi.setSize(getWidth() / 2, d);
		
		// Task label
		txt = myTaskLabelTxt;
		y = pi.getY() - txt.getHeight() - d;
		txt.setX((float)Math.floor(myWidth / 2 - txt.getWidth() / 2));
		txt.setY((float)Math.floor(y));

		// YoWindow label
		txt = myYoWindowTxt;
		// The brand label sits one gap above the task label, which sits one gap above the bar.
		float y3 = y - txt.getHeight() - d;
		txt.setX((float)Math.floor(myWidth / 2 - txt.getWidth() / 2));
		txt.setY((float)Math.floor(y3));
	}
	
	@Override
	protected void doTaskChange(Task2 task, Task2 oldTask) {
		// The progress and label listeners both move with the task.
		if (oldTask != null) oldTask.onProgressSignal.removeListener(onTaskProgress);
		if (oldTask != null) oldTask.onLabelChangeSignal.removeListener(onTaskLabelChange);
		if (task != null) task.onProgressSignal.add(onTaskProgress);
		if (task != null) task.onLabelChangeSignal.add(onTaskLabelChange);
		reflectTaskProgress();
		reflectTaskLabel();
		invalidate();
	}
	
	private EventListener onMomentModelChange = new EventListener() {
		public void onEvent(Event e) {
			reflectWeather();
		}
	};
	
	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			updateTitle();
		}
	};
	
	private EventListener onTaskProgress = new EventListener() {
		public void onEvent(Event e) {
			reflectTaskProgress();
		}
	};

	private EventListener onTaskLabelChange = new EventListener() {
		public void onEvent(Event e) {
			reflectTaskLabel();
			// Label width changes with its text, so it is re-centered.
			layoutTaskLabel();
		}
	};
	
	/**
	 * Translated and used as the title whenever updateTitle finds no location info.
	 */
	public String defaultMessage = "";
	
	public void setLocationId(String id) {
		// Equal ids, including two nulls, are ignored; a null id is not pushed into the location
		// but still blanks the weather.
		if (GeneralUtils.equalsNullSafe(myLocationId, id)) return; 
		myLocationId = id;
		if (myLocation != null && id != null) myLocation.setId(myLocationId);
		updateTitle();
		reflectWeather();
	}
}
