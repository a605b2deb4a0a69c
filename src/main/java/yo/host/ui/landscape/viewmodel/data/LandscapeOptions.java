/*
 * Plain mutable holder of an option's label, enabled and visibility state, and binding summary
 * text.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeOptions {
	@Deprecated
	public boolean legacyFlag;
	public boolean enabled;
	public String label;
	public boolean visible;
	public boolean bindingVisible;
	public CharSequence bindingSummary;
}
