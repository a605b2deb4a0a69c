/*
 * A trampoline activity that copies its intent, extras included, redirects the copy to
 * MainActivity and then finishes at once.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Taps on the notification and the widgets land here: the intent, with its extras, goes on to
 * the main screen (reusing it when it is open) and this activity closes at once.
 */
public class MainProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copying the intent keeps its data and extras for LaunchParams.parse.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to a MainActivity already on top through
		// onNewIntent instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing right after the start leaves only MainActivity in the task.
		finish();
	}
}
