/*
 * Configuration screen for the inspector widget, which passes 4 to the shared configuration
 * activity's constructor.
 */
package yo.widget.inspector;

import yo.widget.WidgetConfigurationActivity;

public class InspectorWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public InspectorWidgetConfigurationActivity() {
		super(4);
	}
}
