/*
 * Draws and animates one plane crossing the sky inside a PlaneBox, as a container holding a body
 * quad, a blinking red light and a trace quad. Position is not stored. It is recomputed on each
 * motion tick as a phase, from wall-clock time since myStartTimeMs, the speed and the route
 * length, and placed along myRouteSegment. The constructor registers the plane with the box and
 * starts the motion timer, whose tick disposes the plane once phase reaches 1; dispose stops both
 * timers and unregisters it. updateLight tints the parts from sunlight and mist and runs the
 * blinking light only when the sun level is negative.
 */
package yo.lib.yogl.stage.sky.planes;

import app.runtime.AppLog;
import app.color.ColorAlpha;
import app.color.ColorMatrix;
import app.color.ColorUtil;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Stage;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.geometry.Segment;
import app.runtime.ui.texture.TextureAtlas;

import rs.lib.util.Timer;

import yo.lib.yogl.stage.model.light.SunlightColorInterpolator;
import yo.lib.yogl.stage.sky.model.SkyModel;

public class Plane {
   private PlaneBox myBox;
   private Timer myTimer;
   private DisplayContainer mySprite;
   /**
    * Gives the flight direction; the path actually drawn is myRouteSegment, which updateRoute
    * derives from this segment.
    */
   private Segment myEntryExitSegment;
   private DisplayContainer myPlane;
   private TexturedQuad myBody;
   private Segment myRouteSegment;
   private TexturedQuad myRedLightImage;
   private TexturedQuad myTrace;
   private Timer myBlinkTimer;
   private EventListener tick = new EventListener() {
      @Override
      public void onEvent(Event event) {
         // Motion is updated before the check, so the last drawn frame can sit past the route end
         // just before removal.
         Plane.this.updateMotion();
         if(Plane.this.getPhase() >= 1.0) {
            Plane.this.dispose();
         }

      }
   };
   /**
    * The red light blinks with an uneven duty cycle: on for 400 ms, off for 1000 ms, both scaled
    * by AppLog.timeScale.
    */
   private EventListener tickBlink = new EventListener() {
      @Override
      public void onEvent(Event event) {
         Plane.this.myRedLightImage.setVisible(!Plane.this.myRedLightImage.isVisible());
         boolean isVisible = Plane.this.myRedLightImage.isVisible();
         long delay = (long)((isVisible?400:1000) * AppLog.timeScale);
         Plane.this.myBlinkTimer.setDelay(delay);
         // The delay is chosen from the state just set, so becoming visible starts the shorter
         // on-period.
         Plane.this.myBlinkTimer.cancel();
         Plane.this.myBlinkTimer.start();
      }
   };
   private float myScale = 1.0F;
   /**
    * Wall-clock start of the flight; setPhase moves it back so that getPhase returns the requested
    * value.
    */
   private long myStartTimeMs = 0L;
   /**
    * Route units per second, since getPhase converts elapsed milliseconds to seconds before
    * multiplying by it.
    */
   private float mySpeed = 100.0F;
   private ColorAlpha myTempAlphaColor = new ColorAlpha();

   public Plane(PlaneBox box, String type) {
      this.myBox = box;
      this.myEntryExitSegment = new Segment(0.0F, 0.0F, 200.0F, 0.0F);
      this.myRouteSegment = new Segment(0.0F, 0.0F, 0.0F, 0.0F);
      this.mySprite = this.createSprite();
      this.myStartTimeMs = System.currentTimeMillis();
      // The motion timer ticks every 40 ms divided by AppLog.timeScale, so a larger timeScale gives
      // more frequent updates.
      this.myTimer = new Timer((long)(40.0F / AppLog.timeScale));
      this.myTimer.dispatcher.addListener(this.tick);
      this.myTimer.start();
      // The blink timer is created with a 1 ms delay but not started here. updateLight runs it
      // only when dark, and each blink tick replaces the delay.
      this.myBlinkTimer = new Timer(1L);
      this.myBlinkTimer.dispatcher.addListener(this.tickBlink);
      // The route reads myBody, myTrace and myPlane, so it must come after createSprite.
      this.updateRoute();
      // planeAdded appends to the box list after createSprite read its size for the name, so the
      // first plane is named plane0.
      box.planeAdded(this);
      this.updateMotion();
      this.updateLight();
   }

   private DisplayContainer createSprite() {
      DisplayContainer sprite = new DisplayContainer();
      sprite.name = "plane" + this.myBox.getNextPlaneIndex();
      DisplayContainer plane = new DisplayContainer();
      this.myPlane = plane;
      plane.name = "plane";
      sprite.addChild(plane);
      TextureAtlas atlas = this.myBox.getClassicSky().getAtlas();
      TextureRegion bodyRegion = atlas.getRegion("plane1");
      TexturedQuad quad = new TexturedQuad(bodyRegion);
      // The body is scaled so its drawn width is 15 units whatever the texture size; a 60-unit
      // texture gives scale 0.25. The light offsets and the light's 4x scale use the same factor,
      // so the light keeps its place on the body.
      float widthScale = 15.0F / quad.getWidth();
      float scale = 1.0F * widthScale;
      this.myBody = quad;
      quad.setPivotX(3.3F);
      quad.setPivotY(14.5F);
      plane.addChild(quad);
      quad.setScaleX(scale);
      quad.setScaleY(scale);
      TextureRegion region = atlas.getRegion("plane_red_light");
      quad = new TexturedQuad(region);
      this.myRedLightImage = quad;
      quad.setX(18.7F * scale);
      quad.setY(7.8F * scale);
      quad.setPivotX(quad.getWidth() / 2.0F);
      quad.setPivotY(quad.getHeight() / 2.0F);
      plane.addChild(quad);
      float lightScale = scale * 4.0F;
      quad.setScaleX(lightScale);
      quad.setScaleY(lightScale);
      region = atlas.getRegion("plane_trace_1");
      quad = new TexturedQuad(region);
      this.myTrace = quad;
      quad.setX(0.0F);
      quad.setY(this.myTrace.getHeight() / 2.0F);
      // Rotating by -π turns the trace to face opposite the body's heading.
      quad.setRotation((float)-Math.PI);
      plane.addChild(quad);
      return sprite;
   }

   private void updateMotion() {
      float phase = this.getPhase();
      DisplayContainer plane = this.myPlane;
      // Adding 360 before % maps negative angles into 0..360, because Java's % keeps the sign; for
      // example -30 becomes 330.
      float angle = (360.0F + this.myEntryExitSegment.getAngle()) % 360.0F;
      plane.setScaleX(this.myScale);
      plane.setScaleY(this.myScale);
      // keep the plane upright when it flies to the left
      if(angle > 90.0F && angle < 270.0F) {
         plane.setScaleY(-plane.getScaleY());
      }

      // Linear position along the route: phase 0 is the route start, phase 1 the route end. The
      // rotation comes from the entry/exit segment, which is parallel to the route.
      plane.setX(this.myRouteSegment.start.x + phase * this.myRouteSegment.getDeltaX());
      plane.setY(this.myRouteSegment.start.y + phase * this.myRouteSegment.getDeltaY());
      plane.setRotation((float)(angle * Math.PI / 180.0D));
   }

   // Extends the entry/exit segment so that the plane and its trace are fully outside at both ends
   private void updateRoute() {
      // The start moves back along the unit direction by the scaled body width, and the end moves
      // forward by the scaled trace width. For example, segment (0,0)-(200,0) with offsets 15 and
      // 100 gives route (-15,0)-(300,0).
      float offset = this.myBody.getWidth() * this.myPlane.getScaleX();
      float deltaX = this.myEntryExitSegment.getDeltaX();
      float deltaY = this.myEntryExitSegment.getDeltaY();
      float length = this.myEntryExitSegment.getLength();
      // A zero-length segment would divide by zero, so the previous route is kept.
      if(length == 0.0F) {
         return;
      }

      Segment route = this.myRouteSegment;
      Point2 point = this.myEntryExitSegment.start;
      route.setStart(point.x - offset * deltaX / length, point.y - offset * deltaY / length);
      offset = this.myTrace.getWidth() * this.myPlane.getScaleX();
      point = this.myEntryExitSegment.end;
      route.setEnd(point.x + offset * deltaX / length, point.y + offset * deltaY / length);
   }

   public void dispose() {
      this.myTimer.dispatcher.removeListener(this.tick);
      this.myTimer.stop();
      this.myBlinkTimer.dispatcher.removeListener(this.tickBlink);
      this.myBlinkTimer.stop();
      DisplayObject sprite = this.mySprite;
      // The sprite is removed only when the box is its parent, so dispose also works before
      // spawnPlane has added the sprite.
      if(sprite.parent == this.myBox) {
         this.myBox.removeChild(sprite);
      }

      // planeRemoved shrinks the box list; PlaneBox.removeAll relies on this when it keeps
      // disposing index 0.
      this.myBox.planeRemoved(this);
   }

   public float getFlightPeriodMs() {
      if(this.mySpeed == 0.0F) {
         return Float.NaN;
      } else {
         float length = this.myRouteSegment.getLength();
         // Route length over speed gives seconds, then milliseconds; 300 units at speed 20 gives
         // 15000 ms.
         return length / this.mySpeed * 1000.0F;
      }
   }

   public float getPhase() {
      // With speed 0 the phase stays 0, so the tick never disposes the plane.
      if(this.mySpeed == 0.0F) {
         return 0.0F;
      } else if(Float.isNaN((float)this.myStartTimeMs)) {
         AppLog.error("Plane.phase(), myStartTimeMs is Float.NaN");
         return 1.1F;
      } else {
         // Elapsed milliseconds are divided by timeScale and converted to seconds, then multiplied
         // by speed and divided by route length. For example, 6000 ms with timeScale 1, speed 20
         // and length 300 gives 0.4.
         return (float)(System.currentTimeMillis() - this.myStartTimeMs) / AppLog.timeScale / 1000.0F * this.mySpeed / this.myRouteSegment.getLength();
      }
   }

   public DisplayContainer getSprite() {
      return this.mySprite;
   }

   public TexturedQuad getTrace() {
      return this.myTrace;
   }

   public void setEntryExitSegment(Segment segment) {
      // The segment is stored by reference, and the route and position are recomputed at once.
      this.myEntryExitSegment = segment;
      this.updateRoute();
      this.updateMotion();
   }

   public void setPhase(float phase) {
      // Moves the start back by phase times the flight period; phase 0.5 on a 15000 ms flight
      // moves it 7500 ms earlier. Speed and route must already be set, as spawnPlane does before
      // saturatePlanes calls this.
      long elapsedMs = (long)(phase * (this.myRouteSegment.getLength() / this.mySpeed * 1000.0F));
      this.myStartTimeMs = System.currentTimeMillis() - elapsedMs;
      this.updateMotion();
   }

   public void setPlaneScale(float scale) {
      this.myScale = scale;
      this.updateRoute();
      this.updateMotion();
   }

   public void setPlay(boolean play) {
      // Only the motion timer is toggled; the phase keeps following wall-clock time, so a resumed
      // plane appears further along.
      if(this.myTimer.isRunning() != play) {
         this.myTimer.setRunning(play);
      }
   }

   public void setSpeed(float speed) {
      // Only stored; the next getPhase applies it to the whole time since myStartTimeMs.
      this.mySpeed = speed;
   }

   public void updateLight() {
      SkyModel skyModel = this.myBox.getSkyModel();
      // Sun level is altitude plus 5, so the plane counts as dark only when the altitude is below
      // -5.
      double sunLevel = this.myBox.getStageModel().momentModel.astro.sunMoonState.sunCoord.altitude + 5.0;
      SunlightColorInterpolator interpolator = this.myBox.getSunlightColorInterpolator();
      int sunlightColor = ((Integer)interpolator.get((float)sunLevel)).intValue();
      float y = this.myBox.getY() + this.myBox.getHeight() / 2.0F;
      ColorAlpha mistColor = skyModel.getMistCover().getAlphaColorForY(y, this.myTempAlphaColor);
      int mistTint = 0;
      float bodyMix;
      if(mistColor != null && mistColor.alpha != 0.0F) {
         // y is reused to hold the cover alpha derived from the mist alpha. With no mist, or mist
         // alpha 0, mistTint stays 0.
         y = SkyModel.getSunCoverAlpha(mistColor.alpha);
         mistTint = ColorUtil.withAlpha(mistColor.color, y);
      }

      boolean isDark;
      if(sunLevel < 0.0D) {
         isDark = true;
      } else {
         isDark = false;
      }

      // The same array is refilled for each part, so each setColorTransform follows its own
      // setColorMixAlpha call.
      float[] matrix = Stage.current().baseMatrix;
      if(isDark) {
         // The body gets mix 1 when dark and 0.3 in daylight, while the trace always gets 0.5.
         bodyMix = 1.0F;
      } else {
         bodyMix = 0.3F;
      }

      ColorMatrix.setColorMixAlpha(matrix, sunlightColor, mistTint, bodyMix);
      this.myBody.setColorTransform(matrix);
      ColorMatrix.setColorMixAlpha(matrix, sunlightColor, mistTint, 0.5F);
      this.myTrace.setColorTransform(matrix);
      this.myRedLightImage.setVisible(isDark);
      // In daylight the light is hidden and its blink timer stops together.
      this.myBlinkTimer.setRunning(isDark);
      if(isDark) {
         // The light is mixed from a fixed color and the mist tint, not from sunlight.
         ColorMatrix.setColorMix(matrix, 16777215, mistTint);
         this.myRedLightImage.setColorTransform(matrix);
      }

   }
}
