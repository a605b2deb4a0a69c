/*
 * Registers the inspector widget by passing provider id 4 to the WidgetProvider constructor.
 */
package yo.widget.inspector;

import yo.widget.WidgetProvider;

public class InspectorWidgetProvider extends WidgetProvider {
	public InspectorWidgetProvider() {
		// Provider id 4, as in WidgetHost.newController and the configuration activity.
		super(4);
	}
}
