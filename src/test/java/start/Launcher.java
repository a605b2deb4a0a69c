/*
 * Every entry follows the same order. The server replacement is started and set as the app's
 * server before the host is awaited and before anything is started, so no first request escapes to
 * the real server. Each entry then starts its screen, service or job as the system would. runFor
 * pumps the main looper in real time and is the only way work posted from other threads gets to
 * run; every wait in the class is a loop around it. Entries that end on a view pass it to show,
 * which prints the view tree and writes the PNG. The widget and job entries print their own output
 * and return early.
 */
package start;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import com.android.internal.policy.PhoneWindow;
import robolectric.ShadowTvUiModeManager;
import stub.radar.RadarTileServer;
import app.MainAppController;
import app.debug.DebugScreenHolder;
import yo.host.controller.YoStageController;
import yo.lib.yogl.stage.YoStage;
import app.runtime.event.EventListener;
import yo.activity.MainActivity;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.core.display.text.TextField;
import yo.app.R;
import yo.daydream.YoDreamService;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.radar.RadarActivity;
import yo.tv.TvActivity;
import yo.server.YoServerStub;
import yo.wallpaper.Wallpaper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the program under Robolectric as Android would, from the entry named by
 * the system property "entry" (default "main": the manifest's MAIN/LAUNCHER activity; the others are listed
 * in README.md), runs the main looper for "seconds" seconds, then prints the view tree with its texts and
 * writes a screenshot PNG to target/screenshot-ENTRY.png. The weather, location and landscape server
 * replacement runs on loopback and the app's own server setting points at it. Not a test: it is run by the
 * start script through JUnitCore.
 */
@RunWith(Launcher.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * The `tv` entry runs on a TV: the television configuration and the UI mode read from it are set before the
	 * Application starts, since DeviceConfig.init and DeviceInfo read the device kind once, at start.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> type) throws InitializationError {
			// Binds the config provider into Robolectric's injector, so the TV choice is in place
			// before the sandbox and the Application are created.
			super(type, defaultInjector().bind(GlobalConfigProvider.class, Runner::config).build());
		}

		/**
		 * Returns an empty config unless the entry property is exactly "tv". An entry such as
		 * "tv:x" does not match here.
		 */
		private static Config config() {
			Config.Builder config = new Config.Builder();
			if ("tv".equals(System.getProperty("entry"))) {
				config.setQualifiers("television").setShadows(ShadowTvUiModeManager.class);
			}
			return config.build();
		}
	}

	@Test
	public void run() throws Exception {
		String entry = System.getProperty("entry", "main");
		// A seconds value that is not a number throws NumberFormatException before anything is
		// started.
		int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("application: " + context.getClass().getName());
		// The returned text is set as the app's server URL before the host is awaited, so every
		// later request goes to the replacement.
		String server = YoServerStub.start(0);
		YoServer.geti().setServerUrl(server);
		System.out.println("server replacement: " + server);
		waitForHost();
		Activity activity = null;
		View view = null;
		// An entry of the form kind:name is split at its first colon. The part before picks the
		// case, and the part after is the class name used by the activity and job entries. For
		// example, "job:a.B" gives kind "job" and name "a.B". Without a colon, name is null.
		String name = entry.contains(":") ? entry.substring(entry.indexOf(':') + 1) : null;
		switch (entry.contains(":") ? entry.substring(0, entry.indexOf(':')) : entry) {
			case "main":
				// Starts the first manifest activity that answers MAIN with the LAUNCHER category.
				activity = startActivity(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
				break;
			case "tv":
				activity = startActivity(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
				break;
			case "activity":
				// An inner screen expects a selected place with known info, which the main
				// screen's first run would otherwise leave behind.
				chooseHome();
				activity = startActivity(context, new Intent().setClassName(context, name));
				break;
			case "radar":
				activity = startActivity(context, radarIntent(context));
				break;
			case "editor":
				activity = startActivity(context, new Intent("yo.valdero.activity.ACTION_OPEN_NEW_PHOTO", photo(context)));
				break;
			case "widget":
				// Widgets and jobs print their own results, so they return before the shared run
				// and show.
				runWidgets(context, seconds);
				return;
			case "wallpaper":
				// The wallpaper entry returns a null view, so show prints and writes nothing for
				// it.
				view = startWallpaper();
				break;
			case "dream":
				view = startDream();
				break;
			case "job":
				runJob(name, seconds);
				return;
			default:
				throw new IllegalArgumentException("unknown entry: " + entry);
		}
		// The full run happens before any view is read, so that posted and background work has had
		// time to change the screen.
		runFor(seconds);
		if (activity != null) {
			view = activity.getWindow().getDecorView();
			System.out.println("screen of " + activity.getClass().getName() + ":");
			// Only the main and TV activities carry a GL stage. For them, the stage's texts and
			// landscape are printed before the Android view tree.
			if (activity instanceof MainActivity) {
				printStage(((MainActivity) activity).getFragment().getGlController().getStageHolder());
				printLandscape(((MainActivity) activity).getFragment().getGlController().getStageController());
			}
			if (activity instanceof TvActivity) {
				MainAppController tv = ((TvActivity) activity).getRootFragment().getTvFragment().getApp();
				printStage(tv.getStageHolder());
				printLandscape(tv.getStageController());
			}
		}
		// The entry becomes part of the file name with ':' replaced by '-'. For example,
		// "activity:a.B" gives screenshot-activity-a.B.png.
		show(view, entry);
	}

	private static void waitForHost() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 seconds, each pass pumping the looper once. A timeout does not throw:
		// the line below prints false and the run goes on.
		while (!AppHost.getInstance().uiController.isLoaded() && System.currentTimeMillis() < end) {
			runFor(0);
		}
		System.out.println("host ready: " + AppHost.getInstance().uiController.isLoaded());
	}

	/**
	 * What the main screen's first run leaves behind before an inner screen can be opened: a place
	 * selected (Home) whose info is known, downloaded from the server replacement when missing.
	 */
	private static void chooseHome() throws Exception {
		LocationManager manager = AppHost.getInstance().getModel().getLocationManager();
		// A place is already selected, so that choice is kept and nothing is downloaded.
		if (manager.getSelectedId() != null) {
			return;
		}
		String homeId = manager.resolveHomeId();
		if (LocationInfoCollection.geti().get(homeId) == null) {
			LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest(homeId), manager);
			task.start();
			// The download's result comes back through the main looper, so the loop has to pump
			// it. Unlike waitForHost, this loop has no time limit.
			while (!task.isFinished()) {
				runFor(0);
			}
		}
		manager.selectLocation(Location.ID_HOME, true);
		manager.apply();
		System.out.println("selected: Home (" + homeId + ")");
	}

	private static void show(View view, String entry) throws Exception {
		if (view == null) {
			return;
		}
		printTree(view, "  ");
		// The file goes under target relative to the working directory, and writeScreenshot
		// creates that directory if needed.
		writeScreenshot(view, new File("target/screenshot-" + entry.replace(':', '-') + ".png"));
	}

	/** Radar as MainFragment.openRadar starts it for Home, with the tile server replacement as the radar server. */
	private static Intent radarIntent(Context context) throws Exception {
		// The tile server replacement is started first, so its base URL can be put into the
		// intent.
		RadarTileServer tiles = RadarTileServer.start();
		System.out.println("radar tile server replacement: " + tiles.getBaseUrl());
		String homeId = AppHost.getInstance().getModel().getLocationManager().resolveHomeId();
		// If there is no Home id, or its info is not in the collection, fixed fallback coordinates
		// are used below.
		LocationInfo home = homeId == null ? null : LocationInfoCollection.geti().get(homeId);
		Intent intent = new Intent(context, RadarActivity.class);
		intent.putExtra("extra_lat", home == null ? 48.85 : home.getEarthPosition().getLatitude());
		intent.putExtra("extra_long", home == null ? 2.35 : home.getEarthPosition().getLongitude());
		intent.putExtra("extra_loc_cat", "eu");
		intent.putExtra("extra_api", 1);
		intent.putExtra("extra_base_url", tiles.getBaseUrl());
		intent.putExtra("extra_network_id", "local");
		intent.putExtra("extra_content_provider_id", "local");
		intent.putExtra("extra_resolved_location_id", Location.ID_HOME);
		return intent;
	}

	/** A small photo made for the run: a plain sky over green ground. */
	private static Uri photo(Context context) throws Exception {
		// Fills the whole 80x60 bitmap with the ground colour, then paints the top 25 of the 60
		// rows as sky.
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(60, 140, 40));
		for (int y = 0; y < 25; y++) {
			for (int x = 0; x < 80; x++) {
				photo.setPixel(x, y, Color.rgb(120, 170, 230));
			}
		}
		// The photo is written to the app's cache directory and handed over as a file URI in the
		// editor intent's data.
		File file = new File(context.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The system's part for each widget kind of the manifest: an update, then the drawn widget. */
	private static void runWidgets(Context context, int seconds) throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Lists this package's receivers for the widget update broadcast. Each one is treated as a
		// widget provider, and one widget is created per provider, all with the same layout.
		List<ResolveInfo> providers = context.getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0);
		int[] ids = new int[providers.size()];
		for (int i = 0; i < ids.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> type = (Class<? extends AppWidgetProvider>) Class.forName(providers.get(i).activityInfo.name);
			// ids[i] belongs to providers.get(i), and the second loop relies on this matching
			// order.
			ids[i] = widgets.createWidget(type, R.layout.mini_widget_layout);
		}
		runFor(seconds);
		for (int i = 0; i < ids.length; i++) {
			System.out.println("widget " + providers.get(i).activityInfo.name + ":");
			View widget = widgets.getViewFor(ids[i]);
			// Laid out in a launcher cell area of 4 x 2 cells, so that the screenshot shows it.
			widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			// Without an explicit measure and layout the widget would have zero size, and the
			// screenshot would be a 1x1 image.
			widget.layout(0, 0, 320, 200);
			// Widgets are named by index, giving screenshot-widget-0.png, screenshot-widget-1.png
			// and so on.
			show(widget, "widget-" + i);
		}
	}

	/** The system's part for the wallpaper: the engine is created, gets its surface and is shown. */
	private static View startWallpaper() throws Exception {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		Wallpaper.WallpaperHost engine = (Wallpaper.WallpaperHost) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The calls follow the system's order: create, a 480x800 surface for both the engine and
		// its surface, then visible.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.getSurface().surfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		runFor(2);
		// An x offset of 1 with a step of 0.25 is a scroll to the last of five launcher pages, so
		// the wallpaper's horizontal pan can be seen.
		engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		System.out.println("wallpaper stage: " + engine.getRenderer().getStage() + ", x pan " + engine.getXPanRatio());
		// The stage and pan line above is the wallpaper's only output. A null view means show
		// writes no screenshot.
		return null;
	}

	/** The system's part for the dream: attached to its window and started. */
	private static View startDream() throws Exception {
		YoDreamService service = Robolectric.setupService(YoDreamService.class);
		Window window = new PhoneWindow(service);
		// The window is stored by reflection in the service's private mWindow field, so the
		// dream's own code works on this window.
		ReflectionHelpers.setField(service, "mWindow", window);
		// The system's part: the dream's window gets a window manager and its decor view is added.
		window.setWindowManager(service.getSystemService(WindowManager.class), null, "dream");
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
		service.onAttachedToWindow();
		service.onDreamingStarted();
		runFor(2);
		System.out.println("dream:");
		return window.getDecorView();
	}

	/** The system's part for a job service of the manifest: created, then started with Home's weather request. */
	private static void runJob(String name, int seconds) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(name);
		// create() runs the service's onCreate before the job is handed to it.
		JobService service = Robolectric.buildService(type).create().get();
		PersistableBundle extras = new PersistableBundle();
		extras.putString("locationId", Location.ID_HOME);
		extras.putString("requestId", "current");
		extras.putString("clientItem", "widget");
		// The system's constructor (sdk 35): callback, namespace, job id, extras, transient extras, clip data,
		// clip grant flags, deadline/expedited/user-initiated flags, changed uris and authorities, network.
		JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
				ReflectionHelpers.ClassParameter.from(IBinder.class, null),
				ReflectionHelpers.ClassParameter.from(String.class, null),
				ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(PersistableBundle.class, extras),
				ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()),
				ReflectionHelpers.ClassParameter.from(ClipData.class, null),
				ReflectionHelpers.ClassParameter.from(int.class, 0),
				ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(Uri[].class, null),
				ReflectionHelpers.ClassParameter.from(String[].class, null),
				ReflectionHelpers.ClassParameter.from(Network.class, null));
		// Prints onStartJob's return value. By the JobService contract, true means the job goes on
		// in the background until jobFinished is called.
		System.out.println(name + " started: " + service.onStartJob(parameters));
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Unlike the screen entries, this runs for at most the given seconds and stops as soon as
		// the job reports it has finished.
		while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
			runFor(0);
		}
		System.out.println(name + " finished: " + shadowOf(service).getIsJobFinished());
	}

	private static Activity startActivity(Context context, Intent intent) throws Exception {
		// Limiting the intent to this package restricts resolution to the app's own manifest.
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no activity in the manifest answers " + intent);
		}
		// When several activities match, the first one returned is started.
		String name = found.get(0).activityInfo.name;
		// An explicit component makes the intent name the same class that is built below.
		intent.setComponent(new ComponentName(context.getPackageName(), name));
		System.out.println("starting " + name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		// setup() takes the activity through create, start, post-create, resume and visible, as a
		// launch does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper in real time, so that work posted from other threads comes back and runs. */
	private static void runFor(int seconds) throws InterruptedException {
		// Each step advances the looper's clock by 50 ms and runs whatever falls due, then sleeps
		// 50 ms of real time so other threads can post back. The do-while runs at least once, so
		// runFor(0) is one such step.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			looper.idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** The scene the main or TV screen draws on its GL host: frames so far and the texts it shows. */
	private static void printStage(DebugScreenHolder holder) throws InterruptedException {
		// The stage may not exist yet, for example while the host failed to load, so this case is
		// reported instead of dereferenced.
		if (holder.getStage() == null) {
			System.out.println("stage: none");
			return;
		}
		AtomicInteger frames = new AtomicInteger();
		EventListener counter = e -> frames.incrementAndGet();
		holder.getContainer().renderTick.dispatcher.add(counter);
		runFor(1);
		// The listener is removed after one second of pumping, so the count covers only that
		// second.
		holder.getContainer().renderTick.dispatcher.removeListener(counter);
		System.out.println("stage: " + frames.get() + " frames in a second; its texts:");
		CountDownLatch printed = new CountDownLatch(1);
		// The display tree belongs to the GL thread, so it is walked there while this thread waits
		// on the latch. If the 10-second wait runs out, the method returns anyway, possibly with
		// the texts unprinted.
		holder.getStage().getContext().post(() -> {
			printDisplayTree(holder.getContainer(), "  ");
			printed.countDown();
		});
		printed.await(10, TimeUnit.SECONDS);
	}

	/** The landscape on the main or TV screen's stage and the weather its sky shows. */
	private static void printLandscape(YoStageController controller) {
		// A missing controller, stage or landscape each lead to the same "none" line.
		YoStage stage = controller == null ? null : controller.getStage();
		if (stage == null || stage.getLandscape() == null) {
			System.out.println("landscape: none");
			return;
		}
		System.out.println("landscape: " + stage.getLandscape().info.getId());
		System.out.println("sky: clouds " + stage.getModel().getWeather().sky.getClosestCloudsMode() + ", " + stage.getModel().getWeather().sky);
	}

	private static void printDisplayTree(DisplayObject object, String indent) {
		// An invisible object is skipped together with its whole subtree.
		if (!object.isVisible()) {
			return;
		}
		String text = object instanceof TextField ? " \"" + ((TextField) object).getText() + "\"" : "";
		// && binds before ||. A text field always prints, even with empty text, because its text
		// part is at least two quotes. A container prints only if it has children. Other leaves
		// are walked but print nothing.
		if (!text.isEmpty() || object instanceof DisplayContainer && ((DisplayContainer) object).children.size() > 0) {
			System.out.println(indent + object.getClass().getSimpleName() + text);
		}
		if (object instanceof DisplayContainer) {
			for (DisplayObject child : ((DisplayContainer) object).children) {
				printDisplayTree(child, indent + "  ");
			}
		}
	}

	private static void printTree(View view, String indent) {
		// A view that is INVISIBLE or GONE is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() != 0) {
				// Newlines are turned into spaces so that each view stays on one output line.
				line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTree(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void writeScreenshot(View view, File file) throws Exception {
		int width = Math.max(1, view.getWidth());
		// A view that was never laid out has width or height 0, which Bitmap.createBitmap rejects,
		// so each side is at least 1.
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates the target directory on the first screenshot.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath() + " (" + width + "x" + height + ")");
	}
}
