/*
 * Plain flag holder for LocationManager changes; listeners test the narrow flags home, recents and
 * selection, or all. toString prints one name=value pair per line.
 */
package yo.lib.model.location;

/**
 * Change flags for one LocationManager update. Every flag starts as false, so a new instance
 * reports no change until a field is set.
 */
public class LocationManagerDelta {
	public boolean all = false;
	/**
	 * What "#home" means changed (fixed home, geo location switch or a new geo fix)
	 */
	public boolean home = false;
	public boolean recents = false;
	public boolean selection = false;

	@Override
	public String toString () {
		return "all=" + all +
				"\nhome=" + home +
				"\nrecents=" + recents +
				"\nselection=" + selection;
	}
}
