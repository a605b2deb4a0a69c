/*
 * Slider control that maps a horizontal touch position on a track to a float clamped between a
 * minimum and a maximum, moves a thumb to match and shows the value in a text label. Touch begin
 * jumps the value to the touched spot, moves add their horizontal offset from that start, and
 * touch end fires released once. The track, the thumb and the motion listener are set up when the
 * control joins the stage, and the listener is removed when it leaves. Value changes made while
 * off-stage are stored without redrawing or signalling.
 */
package app.ui.control;

import app.display.Point2;
import app.display.Quad;
import app.display.TouchInputEvent;
import lib.display.widget.TextLabel;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;
import rs.lib.util.GeneralUtils;

public class Slider extends Control {
    public static abstract class ValueFormatter {
        public abstract String format(float value);
    }

    /**
     * Fired by setValue after a value change while staged; released fires when a drag ends.
     */
    public Signal changed = new Signal();
    public Signal released = new Signal();

    private EventListener motionListener = new TouchListener(this);
    private static int trackHeight = 4;
    private static int thumbSize = 8;
    private Quad track;
    private Quad thumb;
    private TextLabel valueLabel;
    private Point2 touchPoint;

    /**
     * Reused on each move so no point is allocated per event.
     */
    private Point2 dragPoint = new Point2();
    /**
     * Value at touch begin; each move adds its offset to this, not to the current value.
     */
    private float dragValue;

    public static int stateIdle = 1;
    public static int stateDragging = stateIdle + 1;
    private int state;

    boolean enabled = true;

    private float value = 0;
    private float minValue = 0;
    private float maxValue = 1;

    private ValueFormatter formatter;
    private String labelText;

    public Slider () {
        setSize(200,20);
        state = stateIdle;
        setInteractive(true);
    }

    private void updateThumbColor () {
        if (thumb == null) return;
        thumb.setColor(enabled ? 0x5479af : 0x555555);
    }


    /**
     * Example: track x 0 and width 200, touch at local x 50, range 0 to 10 gives position 0.25 and
     * value 2.5.
     */
    final void onTouchBegan(TouchInputEvent event) {
        state = stateDragging;
        touchPoint = new Point2(event.getX(), event.getY());
        DisplayUtil.globalToLocal(this, touchPoint, touchPoint);
        float position = (touchPoint.x - track.getX()) / track.getWidth();
        dragValue = minValue + position * (maxValue - minValue);
        setValue(dragValue);
    }

    final void onTouchEnd(TouchInputEvent event) {
        // Only a touch that began a drag can end one, so released fires once per drag.
        if (!GeneralUtils.equalsNullSafe(state, stateDragging)) return;
        state = stateIdle;
        released.dispatch(null);
    }

    final void onTouchMove(TouchInputEvent event) {
        onDrag(event);
    }

    @Override
    protected void doLayout() {
        // Every offset here is multiplied by the scale of the stage's key handler.
        float factor = stage.getKeyHandler().scale;

        track.setY(8*factor);
        track.setWidth(getWidth());

        updateThumbPosition();

        if (valueLabel != null) {
            valueLabel.setX(0);
            valueLabel.setY(track.getY()+track.getHeight()+2*factor);
        }

        // Height stacks the track offset, the track height and the label height.
        setHeight(track.getY() + track.getHeight() + valueLabel.getHeight());
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();

        float factor = stage.getKeyHandler().scale;

        // Track and thumb are created once and reused if the control is added to the stage again;
        // only their sizes are refreshed. doLayout replaces the initial track width of 4 with the
        // control width.
        if (track == null) {
            track = new Quad();
            track.setColor(0xeeeeee);
            addChild(track);
        }
        track.setSize(4, trackHeight * factor);

        if (thumb == null) {
            thumb = new Quad();
            addChild(thumb);
        }
        updateThumbColor();
        thumb.setSize(thumbSize*factor, thumbSize*factor);

        updateLabel();
        updateThumbPosition();

        // Paired with the removal in doStageRemoved, so a re-added slider holds one listener.
        onMotion.add(motionListener);
    }

    @Override
    public void doStageRemoved () {
        onMotion.removeListener(motionListener);

        super.doStageRemoved();
    }

    public void setEnabled (boolean value) {
        if (enabled == value) return;
        enabled = value;
        updateThumbColor();
        invalidate();
    }

    private void updateThumbPosition () {
        // Example: range 0 to 10, value 2.5 and track width 200 put the thumb's left edge at x 50;
        // the thumb is centred vertically on the track.
        float position = (value - minValue) / (maxValue - minValue);
        thumb.setX(track.getX() + track.getWidth() * position);
        thumb.setY(track.getY() + track.getHeight()/2 - thumb.getHeight()/2);
    }

    private void updateLabel () {
        // The text is built first but shown only while staged. doStageAdded calls this again, so
        // the label appears when the control joins the stage.
        String formattedValue = "" + value;
        if (formatter != null) formattedValue = formatter.format(value);

        String prefix = labelText == null? "" : labelText;
        String full = prefix+formattedValue;

        if (stage == null) return;
        showLabel(full);
    }

    public void setLabel (String text) {
        this.labelText = text;
        updateLabel();
    }

    private void onDrag (TouchInputEvent event) {
        dragPoint.x = event.getX();
        dragPoint.y = event.getY();
        DisplayUtil.globalToLocal(this, dragPoint, dragPoint);
        // Example: range 0 to 10, track width 200, drag began at value 2.5. Moving 40 px right
        // adds 0.2 times 10, giving 4.5, which setValue then clamps.
        float position = (dragPoint.x - touchPoint.x) / track.getWidth();
        setValue(dragValue + position * (maxValue - minValue));
    }

    public void showLabel (String text) {
        if (valueLabel == null) {
            // Created lazily with the header layout of the root Skin reached through the stage's
            // key handler, so stage must be set.
            Skin skin = stage.getKeyHandler().rootControl;
            valueLabel = new TextLabel(skin.getHeaderLayout());
            addChild(valueLabel);
        }

        valueLabel.setText(text);
        invalidate();
    }

    public void setValue (float value) {
        // An unchanged value returns before the NaN check. Out-of-range values are clamped: 1.5
        // with range 0 to 1 stores 1.
        if (this.value == value) return;

        if (Float.isNaN(value)) {
            AppLog.error("RsSlider.setValue(), value is Float.NaN");
            return;
        }
        if (value < minValue) value = minValue;
        if (value > maxValue) value = maxValue;
        this.value = value;

        // Off-stage, doStageAdded later refreshes the thumb and the label, but changed is not
        // dispatched for this value.
        if (stage == null) return;
        updateThumbPosition();
        updateLabel();
        changed.dispatch(null);
    }

    public float getValue () {
        return value;
    }

    public void setMinValue (float value) {
        this.minValue = value;
    }

    public void setMaxValue (float value) {
        this.maxValue = value;
    }

    public void setValueFormatter (ValueFormatter value) {
        this.formatter = value;
        updateLabel();
    }
}
