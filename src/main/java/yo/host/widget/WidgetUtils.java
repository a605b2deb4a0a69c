/*
 * Offers a static init entry point taking a Context, whose body is empty.
 */
package yo.host.widget;

import android.content.Context;

public class WidgetUtils {
    public static void init(Context context) {}
}
