package yo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import app.runtime.event.Signal;
import yo.host.AppHost;

/**
 * The launcher activity: hosts the main screen ({@link MainFragment}) once the host is ready,
 * passes it new intents, back presses and focus changes, and turns the screen on over the lock
 * screen while an alarm rings. onEvent carries configuration changes.
 */
public class MainActivity extends AppCompatActivity {
	public final Signal onEvent = new Signal();
	private MainFragment fragment;
	private boolean paused = true;
	private boolean alarmActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(yo.app.R.layout.main_activity);
		Fragment restored = getSupportFragmentManager().findFragmentById(yo.app.R.id.main_fragment_container);
		AppHost host = AppHost.getInstance();
		if (restored instanceof MainFragment && host.isHostModelLoaded()) {
			fragment = (MainFragment) restored;
			return;
		}
		// A fragment restored before the host is ready would start against an unloaded model.
		if (restored != null) {
			getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
		}
		host.runWhenReady(new AddFragmentRunnable(this));
	}

	final void addFragment() {
		if (isFinishing() || isDestroyed()) return;
		fragment = new MainFragment();
		getSupportFragmentManager().beginTransaction().replace(yo.app.R.id.main_fragment_container, fragment).commitAllowingStateLoss();
	}

	public MainFragment getFragment() {
		return fragment;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (fragment != null) fragment.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		if (fragment != null && fragment.isAdded()) {
			fragment.onBackPressed();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (fragment != null && fragment.isAdded()) fragment.onPostResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (fragment != null && fragment.isAdded()) fragment.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onEvent.dispatch(new ConfigurationChangeEvent(newConfig));
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * An alarm rings: the screen turns on, stays on and shows over the lock screen.
	 */
	public void onAlarmTriggered() {
		alarmActive = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public boolean isAlarmActive() {
		return alarmActive;
	}

	/**
	 * The alarm is handled: the lock screen comes back; the screen stays on until released.
	 */
	public void dismissAlarmUi() {
		alarmActive = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	public boolean isKeepScreenOn() {
		return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	public void releaseScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
