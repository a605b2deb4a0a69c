package main.app.phone.bottom;

import app.core.display.text.TextFormat;
import app.ui.control.Control;
import lib.display.widget.TextLabel;
import main.app.phone.screen.AppPhoneScreenController;
import yo.lib.model.location.LocationInfo;

/**
 * The strip along the bottom of the phone screen naming the location shown, in the crumb font the
 * theme gives it.
 */
public class BottomPanel extends Control {

    public TextFormat fontStyle;

    private final AppPhoneScreenController screen;
    private TextLabel label;

    public BottomPanel(AppPhoneScreenController screen) {
        this.screen = screen;
    }

    @Override
    protected void doLayout() {
        if (this.label == null) {
            TextFormat format = this.fontStyle != null ? this.fontStyle : this.stage.getKeyHandler().rootControl.getHeaderLayout();
            this.label = new TextLabel(format);
            addChild(this.label);
        }
        LocationInfo info = this.screen.controller.getLocationHolder().getLocation().getInfo();
        this.label.setText(info == null ? "" : info.formatTitle());
        this.label.setX((float) Math.floor(getWidth() / 2 - this.label.getWidth() / 2));
        this.label.setY((float) Math.floor(getHeight() / 2 - this.label.getHeight() / 2));
    }
}
