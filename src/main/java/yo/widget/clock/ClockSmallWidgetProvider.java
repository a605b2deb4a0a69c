/*
 * Registers the small clock widget with the shared widget provider using the value 6.
 */
package yo.widget.clock;

import yo.widget.WidgetProvider;

public class ClockSmallWidgetProvider extends WidgetProvider {
    public ClockSmallWidgetProvider() {
        super(6);
    }
}
