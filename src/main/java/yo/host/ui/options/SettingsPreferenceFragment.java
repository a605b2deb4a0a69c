/*
 * Base preference fragment that builds its preferences only once the hosting activity's controller
 * is ready. onCreate checks the host once, stores the answer in ready, and calls the subclass's
 * createPreferences only when the host is ready. The framework's onCreatePreferences hook is left
 * empty, so subclasses build their preferences in createPreferences instead. onCreateView removes
 * the list dividers, and the click and change callbacks return false unless a subclass overrides
 * them.
 */
package yo.host.ui.options;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.SingleFragmentActivity;

public abstract class SettingsPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {
	private boolean ready;

	public SettingsPreferenceFragment() {
		setRetainInstance(false);
	}

	private boolean isHostReady() {
		if (getActivity() instanceof SingleFragmentActivity) {
			SingleFragmentActivity host = (SingleFragmentActivity) getActivity();
			return host != null && host.isControllerReady();
		}
		// Hosts that are not a SingleFragmentActivity have no controller to wait for, so they
		// count as ready.
		return true;
	}

	/**
	 * This is final so that no subclass can bypass the readiness check before createPreferences
	 * runs.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ready = isHostReady();
		if (this.ready) {
			createPreferences(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setDivider(new ColorDrawable(Color.TRANSPARENT));
		setDividerHeight(0);
		return view;
	}

	protected abstract void createPreferences(Bundle bundle);

	@Override
	public void onCreatePreferences(Bundle bundle, String str) {

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
}
