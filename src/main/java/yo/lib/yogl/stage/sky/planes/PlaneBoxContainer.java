/*
 * Lays out its first child, cast to PlaneBox, across the full width starting at 80% of the
 * container height.
 */
package yo.lib.yogl.stage.sky.planes;

import app.ui.box.LayoutBox;

import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;

public class PlaneBoxContainer extends SkyPartBox {
   public PlaneBoxContainer(Sky sky) {
      super(sky);
   }

   protected void doLayout() {
      LayoutBox box = (PlaneBox)this.getChildAt(0);
      float width = this.getWidth();
      float y = this.getHeight() * 0.8F;
      // y is passed as both the second and fourth bound; height 500 gives 400 for both.
      box.setBounds(0.0F, y, width, y);
   }
}
