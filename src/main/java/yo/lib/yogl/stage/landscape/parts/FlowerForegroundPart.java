package yo.lib.yogl.stage.landscape.parts;

import app.runtime.AppLog;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Stage;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.ui.stick.StickMath;
import app.runtime.ui.stick.VerticalStick;

import java.util.ArrayList;
import java.util.List;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.util.DynamicWindModel;

/**
 * Turns each child of each group in the content container into a VerticalStick that leans with the
 * wind, keeping the content centered on the land and shifted by parallax. A DynamicWindModel,
 * given the stage model on attach, recomputes the wind force on every speed change and sets it as
 * each stick's base angle. Weather changes redo the force and the tint, and light-only changes
 * just retint. The play state enables or disables the sticks and the wind model together. Tinting
 * always uses the fixed distance of 10.
 */
public class FlowerForegroundPart extends SpriteTreeSeasonBook {
    private static final float DISTANCE = 10;

    private ArrayList<VerticalStick> mySticks;

    private ArrayList<Float> myGroupXs;

    private DynamicWindModel myWindModel;

    private EventListener onWindSpeedChange = new EventListener() {
        @Override
        public void onEvent (Event e) {
            // Only the lean is refreshed here; colors are left to stage model changes.
            myWindForce = computeWindForce();
            int n = mySticks.size();
            for (int i = 0; i < n; i++) {
                VerticalStick stick = mySticks.get(i);
                stick.setBaseAngle(getStickForce());
            }
        }
    };

    private float myWindForce = 0;
    private float myParallaxDistance = 100;

    public FlowerForegroundPart (String linkage) {
        super(linkage);
        myIsLandRole = false;
        mySticks = new ArrayList<VerticalStick>();
        myGroupXs = new ArrayList<Float>();
        myWindModel = new DynamicWindModel();
    }

    private void attachSticks () {
        List<DisplayObject> groupList = getContentContainer().children;
        int groupCount = groupList.size();
        for (int i = 0; i < groupCount; i++) {
            // Each top-level child is cast to a container, and its own children become sticks;
            // null children are logged and skipped.
            DisplayContainer group = (DisplayContainer)groupList.get(i);
            int childCount = group.children.size();
            for (int j = 0; j < childCount; j++) {
                DisplayObject child = group.getChildAt(j);
                if (child == null) {
                    AppLog.error("FlowerForegroundPart.attachSticks()");
                    continue;
                }
                VerticalStick stick = createStick(child);
                mySticks.add(stick);
            }
        }
    }

    private float computeWindForce () {
        float t = myWindModel.getSpeed();
        // An unknown speed gives no force, so the sticks get base angle 0.
        if(Float.isNaN(t)) return 0;
        return StickMath.dragForce(t, 1.5f);
    }

    @Override
    protected void doAttach () {
        myWindModel.setStageModel(stageModel);
        myWindModel.onChange.add(onWindSpeedChange);
        myWindModel.setPlay(isPlay());

        super.doAttach();
        reflectParallax();
    }

    @Override
    protected void doContentAttach () {
        // The sticks must exist before update, which sets their angle and tint.
        attachSticks();
        update();
        layout();
    }

    @Override
    protected void doContentDetach () {
        // The sticks are disposed and the list emptied, so a later content attach starts fresh.
        detachSticks();
        myGroupXs.clear();
    }

    @Override
    protected void doDetach () {
        // Only the listener is removed here; the wind model lives on until doDispose nulls it.
        myWindModel.onChange.remove(onWindSpeedChange);
        super.doDetach();
    }

    @Override
    protected void doDispose () {
        super.doDispose();
        myWindModel.dispose();
        myWindModel = null;
    }

    @Override
    protected void doLayout () {
        if (getContentContainer() == null) return;
        layoutSticks();
    }

    @Override
    protected void doPlay (boolean play) {
        super.doPlay(play);
        int count = mySticks.size();
        for (int i = 0; i < count; i++) {
            mySticks.get(i).setEnabled(play);
        }
        myWindModel.setPlay(play);
    }

    @Override
    protected void doReflectParallax () {
        // The shift for the stored parallax distance, 100 unless set, moves the whole display
        // object.
        Point2 shift = getLandscape().projectShiftAtDistance(myParallaxDistance, 1);
        DisplayObject dob = getDob();
        dob.setX(shift.x);
        dob.setY(shift.y);
    }

    @Override
    protected void doStageModelChange (YoStageModelDelta delta) {
        super.doStageModelChange(delta);
        // Weather or all changes recompute the force and retint; a light-only change just retints.
        if(delta.all || delta.weather) {
            update();
        }
        else if (delta.light) {
            updateLight();
        }
    }

    private float getStickForce () {
        return myWindForce;
    }

    private void layoutSticks () {
        Landscape landView = getLandscape();
        final float width = landView.getLand().getWidth();
        // Centers the scaled land: landscape width 800, land width 1000 and scale 0.5 give x = 400
        // - 250 = 150. The y position is the land's height.
        getContentContainer().setX(landView.getWidth()/2 - width * landView.getLand().getScale() / 2);
        getContentContainer().setY(landView.getLand().getHeight());
    }

    @Override
    public void setParallaxDistance (float value) {
        // The value is only stored and is used at the next parallax reflection.
        myParallaxDistance = value;
    }

    private void update () {
        myWindForce = computeWindForce();
        updateSticks();
    }

    private void updateLight () {
        float[] tm = Stage.current().baseMatrix;

        stageModel.findColorTransform(tm, DISTANCE);
        int n = mySticks.size();
        for (int i = 0; i < n; i++) {
            VerticalStick stick = mySticks.get(i);
            ColorMatrix.applyColorTransform(stick.getTarget(), tm);
        }
    }

    private VerticalStick createStick (DisplayObject dob) {
        VerticalStick stick = new VerticalStick(dob);
       stick.setName(dob.name);
        // Each stick gets a random scale in [4, 12) and damping 0.9.
        float scale = (float) (4 + 8 * Math.random());
        stick.setScale(scale);
        stick.setDamping(0.9f);
        return stick;
    }

    private void detachSticks () {
        int count = mySticks.size();
        for (int i = 0; i < count; i++) {
            VerticalStick stick = mySticks.get(i);
            stick.dispose();
        }
        mySticks.clear();
    }

    private void updateSticks () {
        boolean play = isPlay();
        float[] tm = Stage.current().baseMatrix;
        // The shared base matrix is filled once for the fixed distance and applied to every stick.
        stageModel.findColorTransform(tm, DISTANCE);

        int count = mySticks.size();
        for (int i = 0; i < count; i++) {
            VerticalStick stick = mySticks.get(i);
            stick.setEnabled(play);
            // A paused stick is reset before its base angle and tint are applied.
            if(!play) stick.reset();
            stick.setBaseAngle(myWindForce);
            ColorMatrix.applyColorTransform(stick.getTarget(), tm);
        }
    }
}
