/*
 * Hosts a single MainFragment in the main container and forwards new intents, back presses,
 * post-resume calls and window focus changes to it while it is added. The toolbar's single menu
 * item opens the fragment's ObserverPanel. paused tracks the resume and pause callbacks. Alarm
 * handling sets window flags so the screen shows over the lock screen, and the keep-screen-on flag
 * is released separately by releaseScreen.
 */
package yo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import app.locale.RsLocale;
import app.runtime.event.Signal;
import app.ui.SingleFragmentActivity;
import yo.host.AppHost;

/**
 * The launcher activity: hosts the main screen ({@link MainFragment}) once the host is ready,
 * passes it new intents, back presses and focus changes, and turns the screen on over the lock
 * screen while an alarm rings. onEvent carries configuration changes.
 */
public class MainActivity extends SingleFragmentActivity<MainFragment> implements Toolbar.OnMenuItemClickListener {
	public final Signal onEvent = new Signal();
	private boolean paused = true;
	private boolean alarmActive;

	public MainActivity() {
		// The host's uiController and the fragment container id go to the base class.
		super(AppHost.getInstance().uiController, yo.app.R.id.main_fragment_container);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState) {
		setContentView(yo.app.R.layout.main_activity);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		Toolbar toolbar = (Toolbar) findViewById(yo.app.R.id.toolbar_actionbar);
		// The menu item is added in code with a translated title and always shows as an action, so
		// the toolbar holds only this one item.
		toolbar.getMenu().add(RsLocale.translate("Menu")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		toolbar.setOnMenuItemClickListener(this);
	}

	@Override
	protected MainFragment createFragment(Bundle savedInstanceState) {
		return new MainFragment();
	}

	/**
	 * The app bar's one item, there once the host is ready: it opens the main screen's overflow
	 * menu. The app bar is no support action bar, which the inline landscape organizer sets to its
	 * own.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// getLandscapeLoader returns the ObserverPanel, whose open builds and shows the menu
		// popup.
		getFragment().getLandscapeLoader().open();
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent, not the one that started
		// the activity.
		setIntent(intent);
		if (getFragment() != null) getFragment().onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		if (getFragment() != null && getFragment().isAdded()) {
			// While the fragment is added, it handles back entirely and the activity never
			// finishes here.
			getFragment().onBackPressed();
			return;
		}
		// Without an added fragment, the default behaviour applies.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// paused is set after super.onResume and before super.onPause, so it reads true for the
		// whole time outside the resumed state.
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
		if (getFragment() != null && getFragment().isAdded()) getFragment().onPostResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (getFragment() != null && getFragment().isAdded()) getFragment().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Listeners such as ObserverPanel's orientation listener receive the new configuration
		// through this signal.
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
		// FLAG_KEEP_SCREEN_ON is added together with the other three flags but is not cleared with
		// them.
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
		// The flag is cleared first, so isAlarmActive is false as soon as the alarm UI goes away.
		alarmActive = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	public boolean isKeepScreenOn() {
		// The flag is read from the current window attributes, so the result reflects both
		// onAlarmTriggered and releaseScreen.
		return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	public void releaseScreen() {
		// Clears only the keep-screen-on flag, which dismissAlarmUi leaves set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
