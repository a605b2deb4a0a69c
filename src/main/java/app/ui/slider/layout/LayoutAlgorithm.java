/*
 * Contract for arranging a list of display objects under size constraints into a result.
 */
package app.ui.slider.layout;

import app.display.DisplayObject;

import java.util.ArrayList;

public interface LayoutAlgorithm {
    LayoutResult arrange (ArrayList<DisplayObject> items, LayoutParams params, LayoutResult result);

}
