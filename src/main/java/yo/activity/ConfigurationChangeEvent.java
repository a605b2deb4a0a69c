/*
 * Event named configurationChange that carries the new Configuration in a public field for
 * listeners to read.
 */
package yo.activity;

import android.content.res.Configuration;
import app.runtime.event.Event;

public class ConfigurationChangeEvent extends Event {
    public Configuration configuration;

    public ConfigurationChangeEvent(Configuration c) {
        super("configurationChange");
        this.configuration = c;
    }
}
