/*
 * Widget provider that passes 1 to the shared base provider.
 */
package yo.widget.small;

import yo.widget.WidgetProvider;

public class MiniWidgetProvider extends WidgetProvider {
	public MiniWidgetProvider() {
		super(1);
	}
}
