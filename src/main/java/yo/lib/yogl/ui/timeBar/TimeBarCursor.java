/*
 * Control for the time bar cursor, built from body, glow, dot and shadow display objects supplied
 * through setters. updateView clears the inner container and refills it (glow and body on tablets,
 * body and dot otherwise), recolors it and sizes the control to the body. doStageAdded calls
 * updateView, so body, glow and dot must be set before the control reaches the stage. Colors
 * follow the UI scheme through a change listener held while on stage, plus focus state and an
 * alpha phase. doLayout keeps the pivot at the body's center.
 */
package yo.lib.yogl.ui.timeBar;

import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;
import app.ui.control.UiManager;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

import yo.lib.yogl.ui.YoUiScheme;

public class TimeBarCursor extends Control {
   private TimeBar myHost;
   private DisplayObject myDot;
   private DisplayObject myBody;
   private DisplayObject myGlow;
   private DisplayObject myShadow;
   private DisplayContainer myContainer;
   /**
    * Boxed flag, compared through booleanValue in setLive.
    */
   private Boolean myIsLive = false;

   private EventListener onSchemeChange = new EventListener() {
      @Override
      public void onEvent(Event event) {
         TimeBarCursor.this.updateColor();
      }
   };

   public TimeBarCursor(TimeBar host) {
      this.myHost = host;
      this.name = "cursor";
      this.myContainer = new DisplayContainer();
      this.addChild(this.myContainer);
   }

   /**
    * Overall alpha of the cursor; exactly 0 also hides it.
    */
   private float myAlphaPhase = 1.0F;

   public void setAlphaPhase(float value) {
      if(this.myAlphaPhase == value) {
         return;
      } else {
         this.myAlphaPhase = value;
         this.updateColor();
         if(value == 0.0F) {
            this.setVisible(false);
         } else {
            this.setVisible(true);
         }

      }
   }

   /**
    * Needs a stage and a set body and glow. Scheme MINOR_COLOR goes to setColorLight, alpha comes
    * from the phase, and body and glow take one of two fixed colors depending on focus.
    */
   private void updateColor() {
      UiManager manager = this.stage.getKeyHandler();
      int color = manager.getIntProperty(YoUiScheme.MINOR_COLOR);
      float alpha = manager.getFloatProperty("alpha");
      this.setColorLight(color);
      this.setAlpha(this.myAlphaPhase);
      int bodyColor;
      if(this.myIsFocused) {
         bodyColor = 11134719;
      } else {
         bodyColor = 16777215;
      }

      this.myBody.setColor(bodyColor);
      this.myGlow.setColor(bodyColor);
   }

   private void updateView() {
      float scale = this.stage.getKeyHandler().scale;
      // Clearing first stops repeated rebuilds from stacking children.
      this.myContainer.removeChildren();
      this.myDot.setScaleX(0.6F);
      this.myDot.setScaleY(0.6F);
      float w = DisplayUtil.getWidthOf(this.myBody);
      float h = DisplayUtil.getHeightOf(this.myBody);
      // Centers the 0.6-scaled dot in the body, e.g. width 40 gives 20 - 12 = 8; the same offset
      // is used for y.
      float dx = w / 2.0F - w * 0.6F / 2.0F;
      this.myDot.setX(dx);
      this.myDot.setY(dx);
      this.myDot.setColor(7382979);
      if(DeviceConfig.isTablet) {
         if(this.myIsLive) {
            this.myContainer.addChild(this.myGlow);
            this.myContainer.addChild(this.myBody);
         } else {
            this.myContainer.addChild(this.myGlow);
            this.myContainer.addChild(this.myBody);
         }
      } else if(this.myIsLive) {
         this.myContainer.addChild(this.myBody);
         this.myContainer.addChild(this.myDot);
      } else {
         this.myContainer.addChild(this.myBody);
         this.myContainer.addChild(this.myDot);
      }

      this.updateColor();
      this.setSizeInternal(DisplayUtil.getWidthOf(this.myBody), DisplayUtil.getHeightOf(this.myBody), false);
      this.invalidateAll();
   }

   /**
    * Rebuilds only when the live state actually changes.
    */
   public void setLive(boolean isLive) {
      if(this.myIsLive.booleanValue() == isLive) {
         return;
      } else {
         this.myIsLive = Boolean.valueOf(isLive);
         this.updateView();
      }
   }

   @Override
   protected void doLayout() {
      if(this.stage != null) {
         if(this.myBody != null) {
            // A centered pivot makes the cursor's x and y address the body's center.
            this.setPivotX(DisplayUtil.getWidthOf(this.myBody) / 2.0F);
            this.setPivotY(DisplayUtil.getHeightOf(this.myBody) / 2.0F);
         }
      }
   }

   @Override
   protected void doStageAdded() {
      super.doStageAdded();
      // Builds the view before listening, so the first scheme change finds the parts in place.
      this.updateView();
      this.stage.getKeyHandler().changeEvent.addListener(this.onSchemeChange);
   }

   @Override
   protected void doStageRemoved() {
      this.stage.getKeyHandler().changeEvent.removeListener(this.onSchemeChange);
      super.doStageRemoved();
   }

   /**
    * Setters only invalidate; the container is rebuilt on the next updateView.
    */
   public void setBody(TexturedQuad body) {
      this.myBody = body;
      this.invalidateAll();
   }

   public void setGlow(TexturedQuad glow) {
      this.myGlow = glow;
      this.invalidateAll();
   }

   public void setDot(DisplayContainer dot) {
      this.myDot = dot;
      this.invalidateAll();
   }

   public void setShadow(DisplayContainer shadow) {
      this.myShadow = shadow;
      this.invalidateAll();
   }

   @Override
   public void setFocused(boolean v) {
      // Tells the host, then rebuilds so the focus body color applies.
      super.setFocused(v);
      this.myHost.afterCursorFocused(v);
      this.updateView();
   }

}
