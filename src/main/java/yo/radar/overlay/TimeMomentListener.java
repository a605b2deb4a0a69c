/*
 * Receives the controller's moment changes, with count and index, and playback start.
 */
package yo.radar.overlay;

public interface TimeMomentListener {
	/**
	 * Called when moment changed
	 */
	public  void onMomentChanged(TilePeriod timeTilePeriod, int momentCount, int currentMomentIndex);

	public void onPlayStarted();
}
