/*
 * Process entry point. onCreate initializes the runtime singletons and WorkManager, then builds
 * the host, hooks activity lifecycle callbacks into its app state, records the version code and
 * starts the host. Configuration changes are forwarded to the host afterwards.
 */
package yo.host;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.bitmap.BitmapManager;
import app.runtime.App;
import app.runtime.DeviceConfig;
import yo.host.storage.SettingsPrefs;

/**
 * The Application named in the manifest: as Android starts the process it creates the runtime
 * (App) and the host, and starts loading the host model.
 */
public class YoApplication extends Application {
	private AppHost host;

	@Override
	public void onCreate() {
		super.onCreate();
		App.init(this);
		DeviceConfig.init(this);
		BitmapManager.init(this);
		// WorkManager is set up here rather than by its manifest provider; once per process.
		if (WorkManagerImpl.getInstance() == null) {
			WorkManager.initialize(this, new androidx.work.Configuration.Builder().build());
		}
		// Created before the lifecycle callbacks are registered, because those callbacks are built
		// from its app state.
		host = new AppHost(this);
		registerActivityLifecycleCallbacks(new AppStateCallbacks(host.getAppState()));
		SettingsPrefs.updateVersionCode(readVersionCode());
		host.start();
	}

	/**
	 * Reads versionCode from this package's own PackageInfo and returns 0 if the package lookup
	 * fails.
	 */
	private int readVersionCode() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		host.onConfigurationChanged(newConfig);
	}
}
