/*
 * Reads flags through the shared RemoteConfig, and the weather auto-update switch from the private
 * settings preferences. ForwardListener re-dispatches every RemoteConfig change on onChange with
 * the same event object.
 */
package yo.host;

import android.content.Context;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;

/**
 * The switches of ad-funded background work: remote feature flags, and the weather auto-update
 * the user can turn off. onChange fires when either changes.
 */
public class AdsManager {
	public final Signal onChange = new Signal();
	private final RemoteConfig remoteConfig;

	AdsManager(RemoteConfig remoteConfig) {
		this.remoteConfig = remoteConfig;
		// Registered once in the constructor and never removed here, so the manager follows the
		// config for its whole life.
		remoteConfig.onChange.add(new ForwardListener(onChange));
	}

	/**
	 * The built-in values count as fetched.
	 */
	public boolean isReady() {
		return true;
	}

	public boolean getBoolean(String key) {
		return remoteConfig.getBoolean(key);
	}

	public String getString(String key) {
		return remoteConfig.getString(key);
	}

	/**
	 * The same lookup as getBoolean. The key names the feature flag directly.
	 */
	public boolean isFeatureEnabled(String key) {
		return remoteConfig.getBoolean(key);
	}

	/**
	 * Foreground location info downloads run unless switched off remotely.
	 */
	public boolean isEnabled() {
		// Inverted: the remote flag names the disabled state, so true there means false here.
		return !remoteConfig.getBoolean("foreground_location_download_disabled");
	}

	public boolean isWeatherAutoUpdate() {
		// Read from preferences on every call with a default of true, so auto-update is on until
		// false is stored.
		return AppHost.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("weather_auto_update", true);
	}

	/**
	 * Passes a change of the remote values on.
	 */
	static class ForwardListener implements EventListener {
		final Signal target;

		ForwardListener(Signal target) {
			this.target = target;
		}

		@Override
		public void onEvent(Event event) {
			target.dispatch(event);
		}
	}
}
