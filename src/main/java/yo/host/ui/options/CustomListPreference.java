/*
 * A list preference whose dialog shows no negative button, because the getter always returns null.
 */
package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreference(Context context) {
        super(context);
        setNegativeButtonText(null);
    }

    /**
     * The override also covers the XML constructor, which does not clear the text itself.
     */
    @Override
    public CharSequence getNegativeButtonText() {
        return null;
    }
}
