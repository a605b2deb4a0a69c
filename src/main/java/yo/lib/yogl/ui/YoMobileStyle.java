/*
 * Holds one static, mutable shadow setting, which is null until some code assigns it.
 */
package yo.lib.yogl.ui;

import app.ui.box.ScaleInfo;

public class YoMobileStyle {
    public static ScaleInfo shadow;
}
