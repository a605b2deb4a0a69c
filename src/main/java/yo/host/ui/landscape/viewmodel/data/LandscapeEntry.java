/*
 * Plain mutable holder for one landscape's index, title, hidden and locked state.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeEntry {
	public int index;
	public boolean hidden;
	public String title;
	public boolean locked;
}
