/*
 * Shows the current location's title centred in the panel. While on stage it listens to that
 * location's changes and invalidates on a full change, a switch or an info change. Each layout
 * reads the title afresh from the location holder. The label is made on the first layout, from
 * fontStyle or the root control's header layout, so fontStyle must be set before then.
 */
package main.app.phone.bottom;

import app.core.display.text.TextFormat;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.control.Control;
import lib.display.widget.TextLabel;
import main.app.phone.screen.AppPhoneScreenController;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;

/**
 * The strip along the bottom of the phone screen naming the location shown, in the crumb font the
 * theme gives it. It follows the location while on stage: another place or a renamed one lays
 * it out again.
 */
public class BottomPanel extends Control {

    public TextFormat fontStyle;

    private final AppPhoneScreenController screen;
    private TextLabel label;
    private Location location;

    private final EventListener onLocationChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            LocationDelta delta = (LocationDelta) ((ValueEvent) event).value;
            // A delta with none of these three flags causes no relayout.
            if (delta.all || delta.switched || delta.info) {
                invalidate();
            }
        }
    };

    public BottomPanel(AppPhoneScreenController screen) {
        this.screen = screen;
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // The location is taken once, when the panel is added. doStageRemoved unsubscribes from
        // this same object, so it must run only after doStageAdded.
        this.location = this.screen.controller.getLocationHolder().getLocation();
        this.location.onChange.add(this.onLocationChange);
    }

    @Override
    protected void doStageRemoved() {
        this.location.onChange.remove(this.onLocationChange);
        this.location = null;
        super.doStageRemoved();
    }

    @Override
    protected void doLayout() {
        if (this.label == null) {
            TextFormat format = this.fontStyle != null ? this.fontStyle : this.stage.getKeyHandler().rootControl.getHeaderLayout();
            this.label = new TextLabel(format);
            addChild(this.label);
        }
        // Reads the holder's location rather than the stored field; a null info shows an empty
        // title.
        LocationInfo info = this.screen.controller.getLocationHolder().getLocation().getInfo();
        this.label.setText(info == null ? "" : info.formatTitle());
        // Flooring keeps the label on whole pixels: a panel 360 wide and a label 101 wide put the
        // label at x 129.
        this.label.setX((float) Math.floor(getWidth() / 2 - this.label.getWidth() / 2));
        this.label.setY((float) Math.floor(getHeight() / 2 - this.label.getHeight() / 2));
    }
}
