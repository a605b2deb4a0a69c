/*
 * Owns a container named "avatar"; setPosition sets its x to the given centre value and its y as
 * given, with no offset for its width.
 */
package app.ui.location;

import app.display.DisplayContainer;

/**
 * The HUD's avatar holder, centred on the position the screen gives it.
 */
public class HudAvatarPanel {

    private final DisplayContainer view = new DisplayContainer();

    public HudAvatarPanel(HudScreenBase screen) {
        this.view.name = "avatar";
    }

    public DisplayContainer getView() {
        return this.view;
    }

    public void setPosition(int centerX, int y) {
        this.view.setX(centerX);
        this.view.setY(y);
    }
}
