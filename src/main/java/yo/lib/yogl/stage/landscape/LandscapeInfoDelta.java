/*
 * Value of LandscapeInfo change events, also listed per id in the collection delta; LandscapeInfo
 * sets all on every change.
 */
package yo.lib.yogl.stage.landscape;

/**
 * Change flags for one LandscapeInfo update. A new instance reports no change until a flag is set.
 */
public class LandscapeInfoDelta {
	/**
	 * A persistent field changed (flags, timestamp, manifest, orientation, paths).
	 */
	public boolean all = false;

	@Override
	public String toString() {
		return "all=" + all;
	}
}
