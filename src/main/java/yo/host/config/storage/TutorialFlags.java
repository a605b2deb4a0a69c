/*
 * Reads the inspector tutorial flag from the settings preferences and returns false when it was
 * never stored.
 */
package yo.host.config.storage;

import yo.host.storage.SettingsPrefs;

/**
 * Which tutorials have been shown.
 */
public class TutorialFlags {
	public static boolean isInspectorShown() {
		return SettingsPrefs.getBoolean("inspector_tutorial_shown", false);
	}
}
