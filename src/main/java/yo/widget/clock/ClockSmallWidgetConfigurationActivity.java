/*
 * Configuration screen for the small clock widget: it passes 6 to the base activity and enables
 * the controls option, with the font section only above API level 16.
 */
package yo.widget.clock;

import android.os.Build;

import yo.widget.FeatureFlags;
import yo.widget.WidgetConfigurationActivity;

public class ClockSmallWidgetConfigurationActivity extends WidgetConfigurationActivity {
    public ClockSmallWidgetConfigurationActivity() {
        // 6 matches the value passed by ClockSmallWidgetProvider.
        super(6);
        FeatureFlags f = new FeatureFlags();
        f.showControlsEnabled = true;
        f.fontSectionEnabled = Build.VERSION.SDK_INT > 16;
        setSettings(f);
    }
}
