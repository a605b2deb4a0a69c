package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the program under Robolectric as Android would, from the entry named by
 * the system property "entry" (default "main": the manifest's MAIN/LAUNCHER activity), runs the main looper
 * for "seconds" seconds, then prints the view tree with its texts and writes a screenshot PNG to
 * target/screenshot-ENTRY.png. Not a test: it is run by the start script through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		String entry = System.getProperty("entry", "main");
		int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("application: " + context.getClass().getName());
		Activity activity = null;
		if (entry.equals("main")) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
			activity = startActivity(context, intent);
		} else {
			throw new IllegalArgumentException("unknown entry: " + entry);
		}
		runFor(seconds);
		if (activity != null) {
			View root = activity.getWindow().getDecorView();
			System.out.println("screen of " + activity.getClass().getName() + ":");
			printTree(root, "  ");
			writeScreenshot(root, new File("target/screenshot-" + entry + ".png"));
		}
	}

	private static Activity startActivity(Context context, Intent intent) throws Exception {
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no activity in the manifest answers " + intent);
		}
		String name = found.get(0).activityInfo.name;
		intent.setComponent(new ComponentName(context.getPackageName(), name));
		System.out.println("starting " + name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper in real time, so that work posted from other threads comes back and runs. */
	private static void runFor(int seconds) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			looper.idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void printTree(View view, String indent) {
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
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath() + " (" + width + "x" + height + ")");
	}
}
