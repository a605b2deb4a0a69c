/*
 * Hosts a full Inspector and a mini TemperatureIndicator, showing one of them at a time as myView
 * and animating the switch between them. Touches on the folder are consumed here and become press
 * feedback on the skin, plus an onAction dispatch when released over the view. A morph begins with
 * startExpanding or startShrinking (startManualMorph also disables the full view's input). It is
 * driven by setMorphingPhase and ends with finishManualMorph, which restores the temperature text,
 * fixes alphas and visibility and returns to idle. setOpen swaps myView and relayouts, and the
 * skin is also flagged when the folder's bottom passes a HUD conflict value.
 */
package yo.lib.yogl.ui.inspector;

import app.animation.FloatProperty;
import app.animation.PointAnimation;
import app.animation.RectAnimation;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;
import app.runtime.ui.control.HudReadConflict;
import app.runtime.ui.control.InspectorSkin;

import yo.lib.yogl.ui.TemperatureIndicator;

/**
 * Wraps Full and Mini inspectors and organizes view switching between them.
 * 
 * Catches touches so Full/Mini doesn't have to.
 */
public class InspectorFolder extends Control {
    
    public InspectorSkin skin;
    
    public Signal onAction = new Signal();
    public Signal onOpenStateChange = new Signal();
    
    /**
     * doLayout places the view and skin only in STATE_IDLE; the start methods set STATE_MORPHING
     * and onMorphFinish clears it.
     */
    private static int STATE_IDLE = 1, STATE_MORPHING = 2;
    
    private boolean myIsOpen = false;

    private int myState = STATE_IDLE;

    private boolean myIsPressed = false;
    /**
     * Set for the duration of doLayout so resize events that layout itself causes on myView do not
     * invalidate again.
     */
    private boolean myIsLayingOut = false;

    private Point2 myTempPoint = new Point2();
    private RectAnimation mySkinRectangleTransition;
    
    private Inspector myFullView;
    private TemperatureIndicator myMiniView;
    
    private PointAnimation myTemperatureTransition;
    /**
     * Original parent of the full view's temperature text, remembered when the text is moved into
     * the folder so onMorphFinish can put it back.
     */
    private Control myFullTxtParent;
    private FloatProperty myFullAlphaTransition, myMiniAlphaTransition;

    private int myStageHorizontalGap;
    private Control myView;
    
    private boolean myWasRotated = false;
    
    private HudReadConflict myHudReadConflict;
    
    private EventListener onResizeView = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if (!myIsLayingOut) {
                invalidate();
            }
        }
    };
    
    /**
     * Routes down, move and up events to their handlers and marks every event consumed, so the
     * inner views do not have to handle touches.
     */
    private EventListener handleMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TouchInputEvent te = (TouchInputEvent)event;
            
            if (te.isDown()) {
                onTouchBegan(te);
            }
            else 
            if (te.isMove()) {
                onTouchMove(te);
            }
            else 
            if (te.isUp()) {
                onTouchEnd(te);
            }
            
            te.consumed = true;
        }
    };
    
    private EventListener onConflictChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            reflectHudConflict();
        }
    };
    
    public InspectorFolder(Inspector fullView, TemperatureIndicator miniView) {
        myFullView = fullView;
        myMiniView = miniView;
        
        // Both alpha properties map a fraction of 0 to 1 onto the view's alpha; setMorphingPhase
        // sets their fractions.
        myFullAlphaTransition = new FloatProperty(myFullView, "alpha");
        myFullAlphaTransition.setStart(0);
        myFullAlphaTransition.setEnd(1);

        myMiniAlphaTransition = new FloatProperty(myMiniView, "alpha");
        myMiniAlphaTransition.setStart(0);
        myMiniAlphaTransition.setEnd(1);
        
        setInteractive(true);
    }

    /**
     * On any page after the first, the temperature text is not animated between the views and the
     * start methods set myTemperatureTransition to null.
     */
    private boolean isInstantTemperatureMotion() {
        return myFullView.getSelectedPageIndex() > 0;
    }
    
    private void onMorphFinish() {
        // Only when the text was moved: it goes back to its old parent at (0, 0) and the mini text
        // is shown again.
        if (myTemperatureTransition != null) {
            DisplayObject txt = myFullView.getTemperatureTxt();
            
            myMiniView.getTxt().setVisible(true);
            txt.setX(0);
            txt.setY(0);
            myFullTxtParent.addChild(txt);
            myFullTxtParent.invalidate();
            myFullTxtParent.validate();
        }
        
        myFullView.setInteractive(true);
        myFullView.invalidate();
        myFullView.validate();
        
        // The view matching the open state ends fully opaque, and the other one is hidden.
        if (myIsOpen) {
            myFullView.setAlpha(1);
            myMiniView.setVisible(false);
        } else {
            myMiniView.setAlpha(1);
            myFullView.setVisible(false);
        }
        
        myState = STATE_IDLE;
    }
    
    private void onTouchBegan(TouchInputEvent te) {
        if (!te.captured) {
            setPressed(true);
        }
    }
    
    private void onTouchEnd(TouchInputEvent te) {
        // Fires only if the press began here, the pointer is still over the view and no other
        // control captured the touch; the press is cleared in every case.
        if (myIsPressed && isHit() && !te.captured) {
            onAction.dispatch(null);
        }
        
        setPressed(false);
    }
    
    private void onTouchMove(TouchInputEvent te) {
        reflectPress();
    }
    
    private void reflectHudConflict() {
        // A value of -1 never conflicts; otherwise, for example, 500 in myWorldTransform[5] plus
        // height 80 against a value of 560 gives 580 > 560, so the skin is flagged.
        boolean conflict = myHudReadConflict != null && myHudReadConflict.getValue() != -1 && myWorldTransform[5] + getHeight() > myHudReadConflict.getValue();
        
        skin.setConflict(conflict);
    }
    
    private void reflectPress() {
        boolean pressed = myIsPressed && isHit();
        
        skin.setPressed(pressed);
    }
    
    public void cancelPress() {
        setPressed(false);
    }
    
    @Override
    protected void doDispose() {
        onMotion.removeListener(handleMotion);
        // Disposes both views, including the one that is not currently shown.
        myFullView.dispose();
        myMiniView.dispose();
    }
    
    @Override
    protected void doInit() {
        if (skin != null) {
            addChildAt(skin, 0);
            mySkinRectangleTransition = new RectAnimation(skin);
        }
        onMotion.add(handleMotion);
    }
    
    @Override
    protected void doLayout() {
        int x, y = 0, w, h;
        
        myIsLayingOut = true;
        
        // Open and not left-aligned: the full view keeps its own width and is right-aligned inside
        // the margin. Left-aligned, it stretches, so width 400 and margin 10 give w 380 at x 10.
        if (myIsOpen) {
            x = myStageHorizontalGap;
            if (!app.runtime.DeviceConfig.leftAligned) {
                myView.validate();
                w = (int)myView.getWidth();
                x = (int)(getWidth() - w - myStageHorizontalGap);
            } else {
                w = (int)getWidth() - myStageHorizontalGap * 2;
                myView.validate();
            }
            myView.setWidth(w);
        } else {
            // Closed: the mini view keeps its width and is right-aligned, so width 400, view 120
            // and margin 10 give x 270.
            myView.validate();
            x = (int)(getWidth() - myView.getWidth() - myStageHorizontalGap);
            w = (int)myView.getWidth();
        }
        
        h = (int)myView.getHeight();
        
        // While morphing, positions come from the animations, so only the folder height is
        // updated.
        if (myState == STATE_IDLE) {
            myView.setX(x);
            myView.setY(y);
            DisplayUtil.setBounds(skin, x, y, w, h);
        }
        
        setSizeInternal(getWidth(), h, false);

        myIsLayingOut = false;

        myWasRotated = false;
        
        reflectHudConflict();
    }
    
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        
        // Attaches whichever view matches the open state; doStageRemoved detaches it if it is
        // still a child.
        myView = myIsOpen ? myFullView : myMiniView;
        
        addChild(myView);
        myView.onResize.add(onResizeView);
    }
    
    @Override
    protected void doStageRemoved() {
        myView.onResize.removeListener(onResizeView);
        if (myView.parent == this) {
            removeChild(myView);
        }
        myView = null;
        
        super.doStageRemoved();
    }
    
    @Override
    public void dragged() {
        super.dragged();
        
        cancelPress();
    }
    
    public void finishManualMorph() {
        onMorphFinish();
    }
    
    public Inspector getFullView() {
        return myFullView;
    }
    
    public Control getView() {
        return myView;
    }
    
    @Override
    public boolean hitTest(float x, float y) {
        // Converts to the view's local coordinates so only the current view's area counts, not the
        // whole folder width.
        return myView.hitTest(x - myView.getX(), y - myView.getY());
    }
    
    public boolean isOpen() {
        return myIsOpen;
    }
    
    public void setHudReadConflict(HudReadConflict conflict) {
        // Moves the listener from the old source to the new one; passing null only detaches and
        // leaves the skin's conflict flag as last set.
        if (myHudReadConflict == conflict) {
            return;
        }
        
        if (myHudReadConflict != null) {
            myHudReadConflict.changed.removeListener(onConflictChange);
        }
        
        myHudReadConflict = conflict;
        
        if (myHudReadConflict == null) {
            return;
        }
        
        myHudReadConflict.changed.add(onConflictChange);
        
        reflectHudConflict();
    }
    
    public void setMorphingPhase(float value) {
        // The value runs from 0 (mini) to 1 (full). The full view fades in only over the last
        // 0.0625, so 0.96875 gives alpha 0.5 and 0.9375 or below gives 0.
        float fullAlpha = Math.max(0, (value - 0.9375f) * 1 / 0.0625f);
        myFullAlphaTransition.setFraction(fullAlpha);
        
        // The mini view fades out over the first 0.125: 0 gives 1, 0.0625 gives 0.5 and anything
        // from 0.125 up gives 0.
        float miniAlpha = Math.min(1, Math.max(0, (1 - 0.875f - value) * 1 / 0.125f));
        myMiniAlphaTransition.setFraction(miniAlpha);
        
        // The start methods animate from current to target bounds; reversing the fraction when
        // open keeps value 1 meaning full and 0 meaning mini in both directions.
        mySkinRectangleTransition.setFraction(myIsOpen ? 1 - value : value);
        
        if (myTemperatureTransition != null) {
            myTemperatureTransition.setFraction(myIsOpen ? 1 - value : value);
        }
    }
    
    public void setOpen(boolean value) {
        if (myIsOpen == value) {
            return;
        }
        
        myIsOpen = value;
        
        // The old view loses its resize listener and is hidden; the new view is added if needed
        // and shown at full alpha.
        Control view = myIsOpen ? myFullView : myMiniView, current = myView;
        if (current != view) {
            if (current != null) {
                current.onResize.removeListener(onResizeView);
                myView.setVisible(false);
            }
            
            if (view != null) {
                if (view.parent != this) {
                    addChild(view);
                }
            }
            view.setVisible(true);
            view.setAlpha(1);
            myView = view;
            
            view.onResize.add(onResizeView);
        }
        
        // Relayout is applied before listeners hear about the new state.
        invalidate();
        apply();
        onOpenStateChange.dispatch(null);
    }
    
    public void setPressed(boolean value) {
        if (myIsPressed == value) {
            return;
        }
        
        myIsPressed = value;
        
        reflectPress();
    }
    
    public void setStageHorizontalMargin(int margin) {
        if (myStageHorizontalGap == margin) {
            return;
        }
        
        myStageHorizontalGap = margin;
        
        invalidate();
    }
    
    public void startExpanding() {
        myState = STATE_MORPHING;
        
        if (myFullView.parent != this) {
            addChild(myFullView);
        }
        myFullView.setVisible(true);

        // Width and x follow the same rule as doLayout's open branch, so the animation ends where
        // idle layout will place the full view.
        int w, x;
        
        x = myStageHorizontalGap;
        if (!app.runtime.DeviceConfig.leftAligned) {
            myFullView.validate();
            w = (int)myFullView.getWidth();
            x = (int)(getWidth() - w - myStageHorizontalGap);
        } else {
            w = (int)getWidth() - myStageHorizontalGap * 2;
            myFullView.validate();
        }

        myFullView.setX(x);
        myFullView.setWidth(w);
        myFullView.validate();
        
        int h = (int)myFullView.getHeight();
        
        mySkinRectangleTransition.setStart(skin.getX(), skin.getY(), skin.getWidth(), skin.getHeight());
        // The skin animates from its current bounds to the full view's bounds at y 0.
        mySkinRectangleTransition.setEnd(x, 0, w, h);
        
        DisplayObject txt = myFullView.getTemperatureTxt();

        DisplayObject toTxt = myMiniView.getTxt();
        
        if (!isInstantTemperatureMotion()) {
            // position temperature
            myTempPoint.x = myTempPoint.y = 0;
            DisplayUtil.localToGlobal(txt, myTempPoint, myTempPoint);
            DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);
            
            float finalX = myTempPoint.x, finalY = myTempPoint.y;
            
            myFullTxtParent = (Control)txt.parent;
            myFullTxtParent.removeChild(txt);
            addChild(txt);
            
            myTempPoint.x = myTempPoint.y = 0;
            DisplayUtil.localToGlobal(toTxt, myTempPoint, myTempPoint);
            DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);

            // The text starts over the mini text, which is hidden so only one copy is visible
            // during the morph.
            txt.setX(myTempPoint.x);
            txt.setY(myTempPoint.y);

            if (myTemperatureTransition == null) {
                myTemperatureTransition = new PointAnimation(txt);
            }
            
            myTemperatureTransition.setStart(txt.getX(), txt.getY());
            myTemperatureTransition.setEnd(finalX, finalY);
            
            toTxt.setVisible(false);
        } else {
            myTemperatureTransition = null;
        }
        
        // The full view starts transparent and setMorphingPhase fades it in.
        myFullView.setAlpha(0);
        
        invalidate();
    }
    
    public void startManualMorph(boolean expanding) {
        // onMorphFinish sets it back to interactive.
        myFullView.setInteractive(false);
        
        if (expanding) {
            startExpanding();
        } else {
            startShrinking();
        }
    }
    
    public void startShrinking() {        
        myState = STATE_MORPHING;

        if (myMiniView.parent != this) {
            addChild(myMiniView);
        }
        myMiniView.setVisible(true);
        myMiniView.validate();
        
        // Right-aligned as in doLayout's closed branch, so the animation ends where idle layout
        // will put the mini view.
        int x = (int)(getWidth() - myMiniView.getWidth() - myStageHorizontalGap);
        
        int w = (int)myMiniView.getWidth();
        int h = (int)myMiniView.getHeight();
        
        myMiniView.setX(x);
        myMiniView.setY(0);
        
        mySkinRectangleTransition.setStart(skin.getX(), skin.getY(), skin.getWidth(), skin.getHeight());
        mySkinRectangleTransition.setEnd(x, 0, w, h);
                
        // Here the text starts at its current on-screen spot in the full view, converted to folder
        // coordinates before reparenting so it does not jump, and it ends at the mini text's
        // position.
        if (!isInstantTemperatureMotion()) {
            DisplayObject txt = myFullView.getTemperatureTxt();
    
            DisplayObject youWindLabel = myMiniView.getTxt();
            youWindLabel.setVisible(false);
            
            // position temperature
            myTempPoint.x = myTempPoint.y = 0;
            DisplayUtil.localToGlobal(txt, myTempPoint, myTempPoint);
            DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);
            txt.setX(myTempPoint.x);
            txt.setY(myTempPoint.y);
    
            myFullTxtParent = (Control)txt.parent;
            myFullTxtParent.removeChild(txt);
            
            addChild(txt);
            
            myTempPoint.x = myTempPoint.y = 0;
            DisplayUtil.localToGlobal(youWindLabel, myTempPoint, myTempPoint);
            DisplayUtil.globalToLocal(this, myTempPoint, myTempPoint);
    
            if (myTemperatureTransition == null) {
                myTemperatureTransition = new PointAnimation(txt);
            }
            
            myTemperatureTransition.setStart(txt.getX(), txt.getY());
            myTemperatureTransition.setEnd(myTempPoint.x, myTempPoint.y);
        } else {
            myTemperatureTransition = null;
        }
        
        // The starting look is the full view opaque and the mini view transparent, which matches
        // phase 1.
        myFullView.setVisible(true);
        myFullView.setAlpha(1);
        myMiniView.setAlpha(0);
        
        invalidate();
    }
    
    @Override
    protected void updateWorldTransform() {
        super.updateWorldTransform();
        
        // Moving the folder changes its world position, so the conflict flag is checked again.
        reflectHudConflict();
    }
    
    public void wasRotated() {
        myWasRotated = true;
    }
}
