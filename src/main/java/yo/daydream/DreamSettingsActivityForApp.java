package yo.daydream;

/**
 * The daydream settings opened from the app's settings (declared apart from the system's entry, not
 * exported); with the "inApp" extra it also offers to set the dream.
 */
public class DreamSettingsActivityForApp extends DreamSettingsActivity {
}
