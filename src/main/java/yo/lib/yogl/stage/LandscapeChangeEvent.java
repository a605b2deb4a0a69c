/*
 * Event dispatched when a stage swaps landscapes, carrying the previous landscape and its
 * replacement.
 */
package yo.lib.yogl.stage;

import app.runtime.event.Event;

import yo.lib.yogl.stage.landscape.Landscape;

public class LandscapeChangeEvent extends Event {

	public LandscapeChangeEvent() {
		super("landscape-change");
	}
	
	/**
	 * Landscape replaced
	 */
	public Landscape oldLandscape;

	/**
	 * New landscape
	 */
	public Landscape newLandscape;

}
