/*
 * Picks a random straight route for a plane across its PlaneBox and returns it as a Segment in
 * coordinates relative to the box's y. The start is either on the top edge or on a side, the
 * direction left or right, and the angle is fixed or drawn from a range. Side starts may be made
 * to climb by negating the angle. The end is then cut at the bottom edge when the route would
 * leave that way.
 */
package yo.lib.yogl.stage.sky.planes;

import app.runtime.FloatRange2;
import app.geometry.Segment;

import rs.lib.util.RandomUtils;

public class PlaneEntryExitSegmentGenerator {
   /**
    * This holds either a Number for a fixed angle or a FloatRange2 for a random one.
    */
   private Object myAngle = Integer.valueOf(5);
   private PlaneBox myBox;

   public PlaneEntryExitSegmentGenerator(PlaneBox box) {
      this.myBox = box;
   }

   public Segment generateSegment() {
      float width = this.myBox.getWidth();
      float height = this.myBox.getHeight();
      // The default angle is 5 degrees.
      Object angleValue = this.myAngle;
      float angle;
      if(angleValue instanceof FloatRange2) {
         FloatRange2 range = (FloatRange2)angleValue;
         angle = RandomUtils.randomFloat(range.getMin(), range.getMax());
      } else {
         angle = ((Number)angleValue).floatValue();
      }

      float startX;
      float startY;
      float endX;
      // 30% of flights start along the top edge; the rest enter from a side.
      if(Math.random() < 0.3F) {
         startX = (float)(Math.random() * width);
         if(startX < width / 2.0F) {
            startY = 0.0F;
            endX = width;
         } else {
            // mirror the angle for a right-to-left flight
            angle += (90.0F - angle) * 2.0F;
            endX = 0.0F;
            startY = 0.0F;
         }
      } else {
         if(Math.random() < 0.5D) {
            endX = width;
            startX = 0.0F;
         } else {
            angle += (90.0F - angle) * 2.0F;
            startX = width;
            endX = 0.0F;
         }

         if(Math.random() < 0.5D) {
            // A tan(5°) × width margin is left so that a downward route still fits; it is clamped
            // to 0 for a wide, low box.
            startY = RandomUtils.randomFloat(0.0F, Math.max(0.0F, height - (float)(width * Math.tan(5.0D * Math.PI / 180.0D))));
         } else {
            // Negating the angle makes the route climb, so the start sits at least half a width ×
            // tan(5°) below the top.
            angle = -angle;
            float minY = (float)(width / 2.0F * Math.tan(5.0D * Math.PI / 180.0D));
            startY = RandomUtils.randomFloat(minY, Math.max(minY, height));
         }
      }

      float slope = (float)Math.tan(angle * Math.PI / 180.0D);
      if(slope != 0.0F) {
         float freeHeight = height - startY;
         // With width 1000, angle 5 and startY 212.5, the drop 87.5 is not less than the free
         // height 87.5, so the route is cut at endX = 87.5 / tan(5°), about 1000.
         if(!((endX - startX) * slope < freeHeight)) {
            // the route would leave through the bottom edge, so cut it there
            endX = startX + freeHeight * (1.0F / slope);
         } else {
            // Here height holds the end y of the route, not the box height.
            height = (endX - startX) * slope + startY;
         }
      } else {
         // A zero slope keeps the end at startY, a level flight.
         height = (endX - startX) * slope + startY;
      }

      // Coordinates are made relative to the box's own y.
      float startLocalY = startY - this.myBox.getY();
      float endLocalY = height - this.myBox.getY();
      return new Segment(startX, startLocalY, endX, endLocalY);
   }

   /**
    * Takes a Number for a fixed angle in degrees or a FloatRange2 for a random one; any other type
    * fails at the cast in generateSegment().
    */
   public void setAngle(Object angle) {
      this.myAngle = angle;
   }
}
