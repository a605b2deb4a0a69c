/*
 * Public switches that WidgetConfigurator reads in setupViews to show or hide sections.
 */
package yo.widget;

public class FeatureFlags {
	public boolean fontSectionEnabled;
	@Deprecated
	public boolean showLocationEnabled;
	public boolean showControlsEnabled;
}
