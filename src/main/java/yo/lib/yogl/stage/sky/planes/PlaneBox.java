/*
 * Spawns, tracks and removes Plane objects inside a sky part box. Setup is lazy: the first
 * doContentVisible(true) creates the plane list, the segment generator and the spawn timer.
 * doContentPlay, layout and the plane callbacks need that call to have run first. Planes show only
 * when the sky model is not covered with clouds; when they become visible, a flag defers seeding a
 * few planes to doLayout. While playing, each spawn tick may add a plane, and sky changes that
 * affect light or air retint every plane.
 */
package yo.lib.yogl.stage.sky.planes;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.display.TexturedQuad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.model.light.SunlightColorInterpolator;
import yo.lib.yogl.stage.sky.ClassicSky;
import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;

public class PlaneBox extends SkyPartBox {
   /**
    * Last result of toShowPlanes; doSkyChange acts only when a new result differs from it.
    */
   private boolean myArePlanesVisible = false;
   private PlaneEntryExitSegmentGenerator myEntryExitSegmentGenerator;
   private boolean myIsSaturatePending = false;
   /**
    * Filled by Plane through planeAdded and planeRemoved. It is null until the box is first shown
    * and again after dispose.
    */
   private ArrayList<Plane> myPlanes;
   private Timer mySpawnTimer;
   private SunlightColorInterpolator mySunlightColorInterpolator = new SunlightColorInterpolator();
   private EventListener tickSpawn = new EventListener() {
      public void onEvent(Event event) {
         float probability = PlaneBox.this.getPlaneTickGenerationProbability();
         if(Math.random() < probability) {
            PlaneBox.this.spawnPlane();
         }

      }
   };

   public PlaneBox(Sky sky) {
      super(sky);
   }

   private float getPlaneTickGenerationProbability() {
      // With zero or one plane, every tick spawns; with two or more, on average one tick in four
      // does.
      return this.myPlanes.size() > 1?0.25F:1.0F;
   }

   private void removeAll() {
      while(this.myPlanes.size() != 0) {
         // dispose removes the plane through planeRemoved, so index 0 holds a different plane on
         // each pass.
         this.myPlanes.get(0).dispose();
      }

   }

   // Places a few planes at random points of their routes
   private void saturatePlanes() {
      // No plane 20% of the time; otherwise two planes with probability 0.3, else one. Overall: 0
      // planes 20%, 1 plane 56%, 2 planes 24%.
      if(Math.random() >= 0.2F) {
         int count;
         if(Math.random() < 0.3F) {
            count = 2;
         } else {
            count = 1;
         }

         for(int i = 0; i < count; ++i) {
            // A random phase in [0,1) starts each seeded plane partway along its route.
            this.spawnPlane().setPhase((float)Math.random());
         }

      }
   }

   private Plane spawnPlane() {
      Plane plane = new Plane(this, "JetPlane");
      plane.setEntryExitSegment(this.myEntryExitSegmentGenerator.generateSegment());
      TexturedQuad trace = plane.getTrace();
      // Trace width is random in [100, 500). It is set before setPlaneScale so the recomputed
      // route end uses the new width.
      trace.setSize((float)(100.0D + Math.random() * 400.0D), trace.getHeight());
      float scale = RandomUtils.randomFloat(0.4F, 0.8F) * 1.4F;
      plane.setPlaneScale(scale);
      // Speed is random in [10, 25) route units per second.
      plane.setSpeed((float)(10.0D + Math.random() * 15.0D));
      plane.setPlay(true);
      this.addChild(plane.getSprite());
      return plane;
   }

   private boolean toShowPlanes() {
      boolean show;
      if(!this.getSkyModel().isCoveredWithClouds()) {
         show = true;
      } else {
         show = false;
      }

      return show;
   }

   private void updateLight() {
      for(int i = 0; i < this.myPlanes.size(); ++i) {
         this.myPlanes.get(i).updateLight();
      }

   }

   public void debugSpawnPlane() {
      this.spawnPlane();
   }

   protected void doContentPlay(boolean play) {
      for(int i = 0; i < this.myPlanes.size(); ++i) {
         this.myPlanes.get(i).setPlay(play);
      }

      // Existing planes follow the play state, and the spawn listener is attached only while
      // playing.
      if(play) {
         this.mySpawnTimer.start();
         this.mySpawnTimer.dispatcher.addListener(this.tickSpawn);
      } else {
         this.mySpawnTimer.stop();
         this.mySpawnTimer.dispatcher.removeListener(this.tickSpawn);
      }

   }

   protected void doContentVisible(boolean visible) {
      if(visible) {
         if(this.myPlanes == null) {
            this.myPlanes = new ArrayList();
            this.myEntryExitSegmentGenerator = new PlaneEntryExitSegmentGenerator(this);
            this.myEntryExitSegmentGenerator.setAngle(new FloatRange2(2.0F, 5.0F));
            this.mySpawnTimer = new Timer(60000L);
         }

         // Each show discards all planes. If the sky is clear, it flags a new seeding for the next
         // doLayout.
         this.myArePlanesVisible = this.toShowPlanes();
         this.myIsSaturatePending = this.myArePlanesVisible;
         this.removeAll();
         this.invalidate();
      }
   }

   protected void doDispose() {
      // Guarded because dispose can run before the box was ever shown. A later show recreates the
      // list because it is null.
      if(this.myPlanes != null) {
         this.removeAll();
         this.myPlanes = null;
         this.mySpawnTimer.stop();
      }
   }

   protected void doLayout() {
      if(this.myIsSaturatePending) {
         // The flag is cleared even when planes are hidden, so a later show or sky change must set
         // it again.
         this.myIsSaturatePending = false;
         if(this.myArePlanesVisible) {
            this.saturatePlanes();
         }
      }

   }

   protected void doSkyChange(ValueEvent event) {
      SkyModelDelta delta = (SkyModelDelta)event.value;
      boolean show = this.toShowPlanes();
      // A change to hidden removes every plane at once; a change to shown defers seeding to
      // layout.
      if(this.myArePlanesVisible != show) {
         this.myArePlanesVisible = show;
         if(!show) {
            this.removeAll();
         } else {
            this.myIsSaturatePending = true;
            this.invalidate();
         }
      }

      if(show) {
         YoStageModelDelta stageDelta = delta.stageDelta;
         if(stageDelta != null) {
            boolean lightChanged;
            // Only stage deltas marking all, air or light changes retint the planes.
            if(!stageDelta.all && !stageDelta.air && !stageDelta.light) {
               lightChanged = false;
            } else {
               lightChanged = true;
            }

            if(lightChanged) {
               this.updateLight();
            }

         }
      }
   }

   public ClassicSky getClassicSky() {
      return (ClassicSky)this.mySky;
   }

   public int getNextPlaneIndex() {
      // Read by Plane before it adds itself, so it equals the new plane's future position in the
      // list.
      return this.myPlanes.size();
   }

   public SunlightColorInterpolator getSunlightColorInterpolator() {
      return this.mySunlightColorInterpolator;
   }

   void planeAdded(Plane plane) {
      this.myPlanes.add(plane);
   }

   void planeRemoved(Plane plane) {
      // Plane has no equals override, so indexOf matches by identity. A plane missing from the
      // list is logged instead of removed.
      int index = this.myPlanes.indexOf(plane);
      if(index == -1) {
         AppLog.error("planeRemoved(), plane not found");
      } else {
         this.myPlanes.remove(index);
      }
   }
}
