/*
 * Runs a debug tool that stages fixed scenes and saves screenshots of the stage. A menu item id
 * either picks a numbered shot or names a command. Picking a shot sets the debug clock, the
 * location name and weather JSON read from assets, and the compass folder state. It then applies
 * the current locale preset and loads the landscape, waiting in turn for the landscape task, the
 * season load and both horse sources before the shot is set up. selectedIndex picks the scene and
 * shotIndex picks the locale; a batch walks shotIndex through ShotPresets, moving on after each
 * saved shot.
 */
package app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.debug.DebugScreenHolder;
import app.ui.location.HudScreenBase;
import app.runtime.App;
import app.runtime.DeviceConfig;
import app.bitmap.BitmapUtils;
import app.display.Point2;
import app.display.Stage;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.task.composite.Task2;
import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.host.widget.EntryArrayAdapter;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;
import yo.lib.yogl.stage.sky.model.SkyModel;

public class ScreenshotController {

	/**
	 * Built anew by each showProgressDialog call; cancelling it goes to cancelListener.
	 */
	AlertDialog progressDialog;
	/**
	 * Checked between the capture steps in captureBitmap, so a cancel part-way through yields a
	 * null bitmap and nothing is saved.
	 */
	private boolean cancelled;
	private DialogInterface.OnCancelListener cancelListener = new EmptyCancelListener(this);
	private AlertDialog menuDialog;
	/**
	 * Index into shotConfigs and the menu ids; -1 until selectShot runs. It also numbers the file
	 * name (selectedIndex + 1) and picks the column of the locale's localizedNames and localeIds.
	 */
	private int selectedIndex = -1;
	private boolean pending = false;
	/**
	 * Built on the first selectShot; its order must match the menu ids 0 to 8 and the nine-slot
	 * arrays of ShotPresets.ShotLocale.
	 */
	private ArrayList<ShotConfig> shotConfigs;
	/**
	 * Set by setMoonPoint so that clearMoonPointIfActive touches the sky model only when a point
	 * was placed.
	 */
	private boolean moonPointEnabled = false;
	/**
	 * Holds the command from submitCommand until the permission callback it creates runs.
	 */
	String pendingCommand;
	boolean playing = false;
	/**
	 * Index into ShotPresets.getPresets(), the locale being shot; separate from selectedIndex, the
	 * scene.
	 */
	private int shotIndex = 0;
	/**
	 * True from applyCurrentShot until advanceShot, so a second start meanwhile is retried instead
	 * of overlapping.
	 */
	private boolean inProgress = false;
	/**
	 * advanceShot goes on to the next locale only while this is set.
	 */
	private boolean shotsProcessRunning = false;
	final MainAppController host;

	public ScreenshotController(MainAppController host) {
			this.host = host;
	}
	
	/**
	 * Wraps at the end of the preset list: with two presets, shotIndex goes 0, then 1, then 2,
	 * which equals the size, so it resets to 0 and the batch stops.
	 */
	final void advanceShot() {
		inProgress = false;
		shotIndex++;
		if (shotIndex == ShotPresets.getPresets().size()) {
			shotIndex = 0;
			shotsProcessRunning = false;
			return;
		}
		if (shotsProcessRunning)
			applyCurrentShot();
	}
	
	private void togglePlay() {
		// The stage is told the new state directly, so the flag and the stage stay in step.
		playing = !playing;
		host.getStageHolder().debugView.yoStage.setPlay(playing);
        }

	/**
	 * The path is built from the locale and device; for example, on a tablet with selectedIndex 2,
	 * locale "ar" and no New Year mode, it is "store_shots/ar/t3.png". A TV gives "tv3" regardless
	 * of the tablet flag.
	 */
	final void saveScreenshot() {
			int n = selectedIndex + 1;
                        String folderPath = "store_shots/" + ShotPresets.getPresets().get(shotIndex).locale;
                        String deviceTitle = DeviceConfig.isTablet ? "t" : "p";
                        if (DeviceConfig.isTv)
                                deviceTitle = "tv";
                        String path = folderPath + "/" + deviceTitle + n + (NewYearMonitor.DEBUG ? "_ny" : "") + ".png";
                        // The path goes to a task posted on the main thread, so nothing is written
                        // here.
                        App.getInstance().mainThreadController.post(new SaveScreenshotTask(this, path));
	}

	private void showProgressDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(host.getFragment().getActivity());
			builder.setMessage(RsLocale.translate("Please wait...")).setCancelable(true).setTitle("Taking screenshot");
			builder.setOnCancelListener(cancelListener);
			progressDialog = builder.create();
			progressDialog.show();
	}

	/**
	 * Renders one frame by calling onDrawFrame with null, then reads a container-sized area of the
	 * screen into a bitmap. It returns null if cancelled is set at any of the three checkpoints.
	 * The alpha flag is cleared so the saved image is opaque.
	 */
	private Bitmap captureBitmap() {
			DebugScreenHolder stageHolder = host.getStageHolder();
			if (cancelled)
					return null;
			stageHolder.getStage().onDrawFrame(null);
			if (cancelled)
					return null;
			Stage container = stageHolder.getContainer();
			Bitmap screenBitmap = BitmapUtils.readScreenBitmap(0, 0, container.getWidth(), container.getHeight());
			if (cancelled)
					return null;
			screenBitmap.setHasAlpha(false);
			return screenBitmap;
	}

	/**
	 * Undoes what selectShot sets: the moon point, the debug clock (set to 0), the pinned moment,
	 * the debug weather JSON and the location name. The models are then invalidated and applied.
	 * The locale preset from ShotPresets is left as it is.
	 */
	private void resetStageContext() {
			clearMoonPointIfActive();
			TimeUtil.setDebugGmt(0L);
			MomentModel momentModel = host.getLocationHolder().getMomentModel();
			Location location = momentModel.location;
			momentModel.moment.setLive();
			momentModel.moment.invalidate();
			location.weather.current.setDebugJson(null);
			location.weather.forecast.setDebugJson(null);
			location.getInfo().setName(null);
			momentModel.invalidateAll();
			momentModel.apply();
	}

	/**
	 * The dialog is shown first so a cancel can be made while the work posted to the GL thread
	 * runs.
	 */
	final void startCapture() {
			showProgressDialog();
			host.glThread.post(new InitTask(this));
	}

	private void clearMoonPointIfActive() {
			if (moonPointEnabled)
					clearMoonPoint();
	}

	/**
	 * The list index is the menu id. The first two entries depend on NewYearMonitor.DEBUG and the
	 * other seven are fixed, giving nine in all. An endTime of 0 means the moment stays live, and
	 * open flags left unset stay false.
	 */
	private ArrayList<ShotConfig> createShotConfigs() {
			ArrayList<ShotConfig> configs = new ArrayList<ShotConfig>();
			if (NewYearMonitor.DEBUG) {
					ShotConfig newYearNight = new ShotConfig();
					newYearNight.currentJson = "currentWinter";
					newYearNight.forecastJson = "forecastWinter";
					newYearNight.startTime = TimeUtil.toMillis(2017, 1, 11, 10, 30, 0);
					newYearNight.endTime = TimeUtil.toMillis(2017, 1, 11, 18, 30, 0);
					newYearNight.nightOpen = true;
					newYearNight.landscapeId = "com.yowindow.town";
					configs.add(newYearNight);
					ShotConfig newYearDay = new ShotConfig();
					newYearDay.currentJson = "currentWinter";
					newYearDay.forecastJson = "forecastWinter";
					newYearDay.startTime = TimeUtil.toMillis(2017, 1, 11, 10, 30, 0);
					newYearDay.nightOpen = false;
					newYearDay.landscapeId = "com.yowindow.town";
					configs.add(newYearDay);
			} else {
					ShotConfig villageDay = new ShotConfig();
					villageDay.currentJson = "currentSummerDay";
					villageDay.forecastJson = "forecastSummer";
					villageDay.startTime = TimeUtil.toMillis(2015, 6, 10, 6, 20, 0);
					villageDay.dayStartTime = TimeUtil.toMillis(2015, 1, 10, 9, 30, 0);
					villageDay.nightOpen = true;
					villageDay.dayOpen = true;
					villageDay.landscapeId = "com.yowindow.village";
					configs.add(villageDay);
					ShotConfig villageNight = new ShotConfig();
					villageNight.currentJson = "currentSummerDay";
					villageNight.forecastJson = "forecastSummer";
					villageNight.startTime = TimeUtil.toMillis(2015, 6, 10, 9, 30, 0);
					villageNight.dayStartTime = TimeUtil.toMillis(2015, 1, 10, 9, 30, 0);
					villageNight.endTime = TimeUtil.toMillis(2015, 6, 10, 20, 53, 0);
					villageNight.dayEndTime = TimeUtil.toMillis(2015, 1, 10, 19, 58, 0);
					villageNight.dayOpen = true;
					villageNight.nightOpen = false;
					villageNight.landscapeId = "com.yowindow.village";
					configs.add(villageNight);
			}
			ShotConfig airport = new ShotConfig();
			airport.currentJson = "currentSummerNight";
			airport.forecastJson = "forecastSummer";
			airport.startTime = TimeUtil.toMillis(2015, 6, 2, 0, 35, 0);
			airport.nightOpen = false;
			airport.landscapeId = "com.yowindow.airport";
			airport.locationName = "New York";
			configs.add(airport);
			ShotConfig seaside = new ShotConfig();
			seaside.currentJson = "currentThunderstorm";
			seaside.forecastJson = "forecastThunderstorm";
			seaside.startTime = TimeUtil.toMillis(2014, 7, 22, 14, 5, 0);
			seaside.dayStartTime = TimeUtil.toMillis(2014, 2, 10, 8, 30, 0);
			seaside.nightOpen = true;
			seaside.landscapeId = "com.yowindow.seaside";
			seaside.locationName = "Bali";
			configs.add(seaside);
			ShotConfig oriental = new ShotConfig();
			oriental.currentJson = "currentWinter";
			oriental.forecastJson = "forecastWinter";
			oriental.startTime = TimeUtil.toMillis(2015, 12, 25, 11, 12, 0);
			oriental.nightOpen = true;
			oriental.landscapeId = "com.yowindow.oriental";
			oriental.locationName = "Tokyo";
			configs.add(oriental);
			ShotConfig town = new ShotConfig();
			town.currentJson = "currentWinter";
			town.forecastJson = "forecastWinter";
			town.startTime = TimeUtil.toMillis(2015, 1, 1, 11, 12, 0);
			town.dayOpen = true;
			town.nightOpen = true;
			town.landscapeId = "com.yowindow.town";
			town.locationName = "Prague";
			configs.add(town);
			ShotConfig americana = new ShotConfig();
			americana.currentJson = "currentSummerDay";
			americana.forecastJson = "forecastSummer";
			americana.startTime = TimeUtil.toMillis(2015, 5, 10, 9, 15, 0);
			americana.endTime = TimeUtil.toMillis(2015, 5, 11, 18, 54, 0);
			americana.landscapeId = "com.yowindow.americana";
			americana.dayOpen = true;
			americana.nightOpen = true;
			americana.locationName = "Mansfield";
			configs.add(americana);
			ShotConfig valley = new ShotConfig();
			valley.currentJson = "currentAutumnDay";
			valley.forecastJson = "forecastAutumn";
			valley.startTime = TimeUtil.toMillis(2015, 10, 10, 17, 15, 0);
			valley.landscapeId = "com.yowindow.valley";
			valley.dayOpen = false;
			valley.nightOpen = true;
			valley.locationName = "Innsbruck";
			configs.add(valley);
			ShotConfig photo = new ShotConfig();
			photo.currentJson = "currentFair";
			photo.forecastJson = "forecastThunderstorm";
			photo.startTime = TimeUtil.toMillis(2015, 10, 10, 16, 30, 0);
			// This marker id is matched by exact string in loadLandscapeThenRun and replaced
			// there, so the spelling must stay the same in both places.
			photo.landscapeId = "photo_lansdcape";
			photo.dayOpen = false;
			photo.nightOpen = true;
			photo.locationName = "New York";
			configs.add(photo);
			return configs;
	}

	/**
	 * A null bitmap means the capture was cancelled, so a toast task is posted instead of a save;
	 * both tasks run on the main thread.
	 */
	final void captureAndSave() {
			Bitmap bitmap = captureBitmap();
			if (bitmap == null) {
					App.getInstance().mainThreadController.post(new CancelledToastTask(this));
					return;
			}
			App.getInstance().mainThreadController.post(new SaveBitmapTask(this, bitmap));
			return;
	}

	/**
	 * Starts at locale 0 with whichever scene selectedIndex already holds.
	 */
	public void startShotsProcess() {
			shotsProcessRunning = true;
			shotIndex = 0;
			applyCurrentShot();
	}

	public void applyCurrentShot() {
			// While a shot is still being set up, ShotRetryTask is handed to the main thread
			// instead of starting a second one.
			if (inProgress) {
					App.getInstance().mainThreadController.execute(new ShotRetryTask(this));
					return;
			}
			inProgress = true;
			applyShotLocation(shotIndex, new ShotCompleteTask(this));
	}

	public void clearMoonPoint() {
			moonPointEnabled = false;
			host.getStageHolder().debugView.yoStage.getStageModel().getSkyModel().screenshotMoonPoint = null;
	}

	/**
	 * A numeric id selects that shot. When parsing fails, n stays -1 and no shot is picked, and a
	 * literal "-1" is treated the same way. The word commands are then matched, so a number never
	 * also runs one of them.
	 */
	private void handleCommand(String cmd) {
			int n = -1;
			try {
					n = Integer.parseInt(cmd);
			} catch (NumberFormatException ignore) {
			}
			if (n != -1)
					selectShot(n, null);
			if (cmd.equals("resetYoStageContext")) {
					resetStageContext();
			} else if (cmd.equals("pause")) {
					togglePlay();
			} else if (cmd.equals("shotsProcess")) {
					startShotsProcess();
			}
	}

	/**
	 * The command is stored first and acted on through the permission callback passed to the host.
	 */
	public void submitCommand(String cmd) {
			pendingCommand = cmd;
			ScreenshotPermissionCallback permissionCallback = new ScreenshotPermissionCallback(this);
			host.onHostChanged(permissionCallback);
	}

	/**
	 * The file is compressed and closed before the toast, so the toast reports a finished file.
	 * Toast.makeText needs a thread with a looper, such as the main thread.
	 */
	protected void saveBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, String path) throws IOException {
			FileOutputStream os = new FileOutputStream(path);
			bmp.compress(format, quality, os);
			os.flush();
			os.close();
			Activity activity = host.getFragment().getActivity();
			Toast.makeText(activity, "shot taken, path: " + path, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The shot places the landscape's horse and cow, which a landscape loads before it shows only in
	 * a test or offline run: they are loaded first. A null source means the landscape was let go
	 * meanwhile, for another shot.
	 */
	final void finishSetup(Runnable callback) {
			Landscape landscape = host.getStageHolder().debugView.yoStage.getLandscape();
			landscape.requestHorseSource(0, horse -> {
					if (horse != null)
							landscape.requestHorseSource(1, cow -> {
									if (cow != null)
											setupShot(landscape, callback);
							});
			});
	}

	private void setupShot(Landscape landscape, Runnable callback) {
			// The selected index is passed as a string id. Shot 2, the airport night scene, also
			// gets the fixed moon point.
			landscape.setupScreenshot("" + selectedIndex);
			if (selectedIndex == 2)
					setMoonPoint();
			// A null callback is allowed; the shot is still set up.
			if (callback != null)
					callback.run();
	}

	@SuppressLint("NewApi")
	/**
	 * A menu item was picked: its id is the command.
	 */
	static void handleItem(ScreenshotController controller, String itemId) {
			controller.handleCommand(itemId);
	}

	/**
	 * The shot is on disk; a running batch goes on with the next one.
	 */
	final void onScreenshotSaved() {
			advanceShot();
	}

	public void showMenu() {
			// The playback task is posted on every show, while the dialog itself is built once and
			// reused.
			host.glThread.post(new PlaybackStateTask(this));
			if (menuDialog == null) {
					LayoutInflater inflater = (LayoutInflater)host.getFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View contentView = inflater.inflate(R.layout.simple_list_layout, null);
					ArrayList<EntryArrayAdapter.Entry> entries = new ArrayList<>();
					// The numeric ids must follow createShotConfigs order, and the word ids must
					// match handleCommand.
					if (NewYearMonitor.DEBUG) {
							entries.add(new EntryArrayAdapter.Entry("New Year, night", "0"));
							entries.add(new EntryArrayAdapter.Entry("New Year, day", "1"));
					} else {
							entries.add(new EntryArrayAdapter.Entry("Village, Current, Summer, day", "0"));
							entries.add(new EntryArrayAdapter.Entry("Village, Summer, night", "1"));
					}
					entries.add(new EntryArrayAdapter.Entry("Airport, Summer, night", "2"));
					entries.add(new EntryArrayAdapter.Entry("Seaside, Thunderstorm", "3"));
					entries.add(new EntryArrayAdapter.Entry("Oriental, Winter", "4"));
					entries.add(new EntryArrayAdapter.Entry("Town, Winter", "5"));
					entries.add(new EntryArrayAdapter.Entry("Americana, Spring", "6"));
					entries.add(new EntryArrayAdapter.Entry("Valley, Autumn", "7"));
					entries.add(new EntryArrayAdapter.Entry("Photo, fair", "8"));
					entries.add(new EntryArrayAdapter.Entry("Reset YoStage context", "resetYoStageContext"));
					entries.add(new EntryArrayAdapter.Entry("Play/Pause", "pause"));
					entries.add(new EntryArrayAdapter.Entry("Start shots process", "shotsProcess"));
					ListView menuList = (ListView)contentView.findViewById(R.id.list);
					EntryArrayAdapter adapter = new EntryArrayAdapter(host.getFragment().getActivity(),
							R.layout.dummy_list_item, R.id.dummy_list_item,
							entries.toArray(new EntryArrayAdapter.Entry[entries.size()]));
					menuList.setAdapter(adapter);
					menuList.setOnItemClickListener(new ItemClickListener(this, menuList));
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.getFragment().getActivity());
					dialogBuilder.setView(contentView);
					dialogBuilder.setOnDismissListener(new DismissListener(this));
					menuDialog = dialogBuilder.create();
			}
			menuDialog.show();
	}

	/**
	 * Places the moon at 58% of the sky width and 200 vector units above the bottom. For example,
	 * a 1000 by 800 sky with vector scale 2 puts it at (580, 400). requestDelta comes before apply
	 * so the change is picked up.
	 */
	public void setMoonPoint() {
			moonPointEnabled = true;
			YoStage stage = host.getStageHolder().debugView.yoStage;
			SkyModel skyModel = stage.getStageModel().getSkyModel();
			skyModel.screenshotMoonPoint = new Point2(skyModel.getWidth() * 0.58F,
					skyModel.getHeight() - stage.getLandscape().getVectorScale() * 200.0F);
			skyModel.requestDelta();
			skyModel.apply();
	}

	/**
	 * Applies the locale preset first, so the names and units are in place before the landscape
	 * loads. With a selected shot, the location name comes from the locale's localizedNames; a
	 * null entry falls back to the config's English name.
	 */
	private void applyShotLocation(int index, Runnable callback) {
			MainAppController host = this.host;
			HudScreenBase hudScreen = host.getStageHolder().debugView;
			MomentModel momentModel = host.getLocationHolder().getMomentModel();
			Location location = momentModel.location;
			LocationInfo locationInfo = location.getInfo();
			ShotPresets.ShotLocale locale = ShotPresets.getPresets().get(index);
			ShotPresets.applyPreset(locale);
			// With no shot selected, the config is null, so loadLandscapeThenRun gets a null id
			// and skips loading.
			ShotConfig shotConfig = this.selectedIndex != -1 ? this.shotConfigs.get(this.selectedIndex) : null;
			int selIndex = this.selectedIndex;
			if (selIndex != -1) {
					// shot 1 shares the localized name of shot 0
					int localeId = selIndex;
					if (selIndex == 1)
							localeId = 0;
					String localeName = locale.localizedNames[localeId];
					if (localeName == null)
							localeName = shotConfig.locationName;
					locationInfo.setName(localeName);
					LocationManager locationManager = location.getManager();
					locationManager.invalidate();
					locationManager.apply();
			}
			loadLandscapeThenRun(shotConfig != null ? shotConfig.landscapeId : null, callback);
	}

	/**
	 * Sets the debug clock to the shot's start time shifted by the moment's time zone, which the
	 * cast truncates to an int. The location name, current and forecast weather, and the compass
	 * folder follow. Last it loads the landscape for the current locale. Weather assets are read
	 * from "weather/<name>.js".
	 */
	public void selectShot(int shotIndex, Runnable callback) {
			if (this.shotConfigs == null)
					this.shotConfigs = createShotConfigs();
			this.selectedIndex = shotIndex;
			clearMoonPointIfActive();
			ShotConfig shotConfig = shotConfigs.get(shotIndex);
			MainAppController host = this.host;
			HudScreenBase hudScreen = host.getStageHolder().debugView;
			MomentModel momentModel = host.getLocationHolder().getMomentModel();
			Location location = momentModel.location;
			float timeZone = momentModel.moment.getTimeZone();
			TimeUtil.setDebugGmt(shotConfig.startTime - (int)timeZone);
			// A nonzero endTime pins the moment to that time; zero leaves it live against the
			// debug clock.
			if (shotConfig.endTime != 0L) {
					momentModel.moment.setGmt(shotConfig.endTime - (int)timeZone);
			} else {
					momentModel.moment.setLive();
			}
			LocationInfo locationInfo = location.getInfo();
			locationInfo.setName(shotConfig.locationName);
			LocationManager locationManager = location.getManager();
			locationManager.invalidate();
			locationManager.apply();
			// Read after the debug clock is set; it is the time that adjustCurrentDomStartTime
			// shifts the current weather to.
			long now = TimeUtil.now();
			JSONObject json = null;
			String jsonPath = "weather/" + shotConfig.currentJson + ".js";
			try {
					json = JsonUtil.readAsset(jsonPath);
			} catch (IOException e) {
					e.printStackTrace();
			} catch (JSONException e) {
					e.printStackTrace();
			}
			// A read or parse error is printed and leaves json null, which is then treated as
			// fatal.
			if (json == null)
					throw new RuntimeException("json load error, path: " + jsonPath);
			DebugWeatherUtil.adjustCurrentDomStartTime(json, now);
			location.weather.current.setDebugJson(json);
			try {
					json = JsonUtil.readAsset("weather/" + shotConfig.forecastJson + ".js");
			} catch (IOException ignored) {
					ignored.printStackTrace();
			} catch (JSONException ignored) {
					ignored.printStackTrace();
			}
			if (json == null)
					throw new RuntimeException("json load error, path: " + jsonPath);
			DebugWeatherUtil.adjustForecastDomStartTime(json, timeZone);
			location.weather.forecast.setDebugJson(json);
			// Both the moment model and the moment are invalidated before either is applied.
			momentModel.invalidateAll();
			momentModel.moment.invalidate();
			momentModel.apply();
			momentModel.moment.apply();
			boolean open;
			// TV always opens the drawer, otherwise the per-device flag decides
			open = !DeviceConfig.isTv ? (DeviceConfig.isTablet ? shotConfig.nightOpen : shotConfig.dayOpen) : true;
			hudScreen.getCompass().getFolder().setOpen(open);
			// Uses this.shotIndex, the current locale, with NoOpTask as the completion step.
			applyShotLocation(this.shotIndex, new NoOpTask(this));
	}

	/**
	 * A non-null id goes to host.selectLandscape. If that returns a task, the rest waits on its
	 * finish signal; a null task or a null id goes straight on to the season wait.
	 */
	private void loadLandscapeThenRun(String landscapeId, Runnable callback) {
			if (landscapeId != null) {
					if ("photo_lansdcape".equals(landscapeId)) {
							// The photo marker becomes an address built from the current locale's
							// localeIds entry for this shot, defaulting to "640" when the entry is
							// null.
							String sizeId = ShotPresets.getPresets().get(shotIndex).localeIds[selectedIndex];
							if (sizeId == null)
									sizeId = "640";
							landscapeId = "http://landscape.example/l/" + sizeId;
					}
					Task2 loadTask = host.selectLandscape(landscapeId, true);
					if (loadTask != null) {
							loadTask.onFinishSignal.add(new LandscapeLoadedListener(this, callback));
							return;
					}
			}
			waitForSeasonThenRun(callback);
	}

	final void waitForSeasonThenRun(Runnable callback) {
			YoStage stage = host.getStageHolder().debugView.yoStage;
			Landscape landscape = stage.getLandscape();
			// The stage model is applied first so the season-loading check reflects the new moment
			// and weather.
			stage.getStageModel().apply();
			if (landscape.isSeasonLoading()) {
					landscape.onSeasonLoadFinish.add(new SeasonLoadedListener(this, landscape, callback));
			} else {
					finishSetup(callback);
			}
	}

	/**
	 * Times are milliseconds from TimeUtil.toMillis; an endTime of 0 means no pinned moment.
	 * dayOpen is used on phones and nightOpen on tablets.
	 */
	private static class ShotConfig {
			public String currentJson;
			public String forecastJson;
			long startTime;
			long dayStartTime;
            long endTime;
			String landscapeId;
			String locationName;
            boolean dayOpen = false;
            boolean nightOpen = false;
            long dayEndTime;
	}
}
