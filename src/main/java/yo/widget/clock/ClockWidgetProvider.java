/*
 * Registers the regular clock widget with the shared widget provider using the value 5.
 */
package yo.widget.clock;

import yo.widget.WidgetProvider;

public class ClockWidgetProvider extends WidgetProvider {
    public ClockWidgetProvider() {
        super(5);
    }
}
