/*
 * Widget provider for the forecast widget, registered under item id 3.
 */
package yo.widget.forecast;

import yo.widget.WidgetProvider;

public class ForecastWidgetProvider extends WidgetProvider {
	public ForecastWidgetProvider() {
		super(ITEM_ID);
	}

	static final int ITEM_ID = 3;
}
