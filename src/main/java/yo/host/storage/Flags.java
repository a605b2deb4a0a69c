package yo.host.storage;

/**
 * Display switches read by the screen controllers.
 */
public class Flags {
	/**
	 * Clips the inspector panel to its bounds while it expands.
	 */
	public static boolean inspectorClip = true;
}
