/*
 * Runs the daydream scene in a full-screen activity, so the dream can be tried without the system
 * dream service. onCreate builds a DaydreamSession, and the splash view is hidden once the
 * session's create signal fires. Pause and resume calls to the session are kept in pairs.
 * onDestroy disposes the session, and later lifecycle callbacks then return early.
 */
package yo.daydream;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.runtime.event.EventListener;
import app.MainAppController;
import yo.app.R;

public class DreamTestActivity extends AppCompatActivity {
	private MainAppController session;
	private EventListener splashListener = new SplashHideListener(this);
	private EventListener exitListener = new ExitListener(this);
	/**
	 * session is null after onDestroy, so onPause and onResume check this first.
	 */
	private boolean destroyed = false;
	/**
	 * Starts true so the first onResume goes through to session.resume.
	 */
	private boolean paused = true;

	final void hideSplash() {
		findViewById(R.id.splash_view).setVisibility(View.GONE);
	}

	public void checkDestroyed() {
		if (destroyed) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested and hidden, and the window is flagged full screen,
		// before setContentView.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main);
		session = new DaydreamSession(this);
		session.onCreate();
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.main_content);
		// The session puts its landscape view into the layout.
		session.onViewCreated(contentView);
		// The splash stays up until the session signals creation.
		session.onCreateSignal.add(splashListener);
		session.onSettingsSignal.add(exitListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before dispose so that any later pause or resume does nothing.
		destroyed = true;
		session.dispose();
		session = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (destroyed) return;
		// Lets the next onResume go through to session.resume.
		paused = true;
		session.pause();
		if (session.isPreloading()) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (destroyed) return;
		// Keeps session.resume from running twice without an onPause in between.
		if (!paused) return;
		paused = false;
		session.resume();
		if (session.isPreloading()) {
		}
	}
}
