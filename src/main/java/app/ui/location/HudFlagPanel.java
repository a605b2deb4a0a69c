/*
 * Wraps a vertical layout that starts hidden and whose visibility follows its child count.
 */
package app.ui.location;

import app.ui.control.Control;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;

/**
 * The right-column holder of the HUD's notice flags, stacked; hidden while it holds none.
 */
public class HudFlagPanel {

    private final LayoutControl control = new LayoutControl(new VerticalLayout());

    public HudFlagPanel(HudScreenBase screen) {
        this.control.setVisible(false);
    }

    public Control getControl() {
        // Visibility is recomputed only here, so flags added later show on the next call.
        this.control.setVisible(this.control.children.size() != 0);
        return this.control;
    }

    public void dispose() {
        this.control.dispose();
    }
}
