/*
 * Shows a row of two translated buttons over the HUD screen and reports how it was closed. open()
 * makes the lazily built row visible; a button press and close() both go through finish(), which
 * hides the row, stores the result and dispatches onFinish. The open flag guards this cycle, so
 * each open yields at most one onFinish.
 */
package app.ui.location;

import app.locale.RsLocale;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.control.Control;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.HorizontalLayout;
import lib.ui.control.Button;

/**
 * The alarm prompt over the scene: Snooze and Dismiss buttons. open() shows it; a button press
 * closes it with result 1 (snooze) or 2 (dismiss), close() with result 0, and onFinish tells of
 * the close.
 */
public class HudExtraPanel {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_SNOOZE = 1;
    public static final int RESULT_DISMISS = 2;

    /**
     * Dispatched with a null event after result is stored, so listeners read result to learn the
     * outcome.
     */
    public Signal onFinish = new Signal();
    public int result = RESULT_NONE;

    private final HudScreenBase screen;
    private LayoutControl control;
    private boolean open;

    public HudExtraPanel(HudScreenBase screen) {
        this.screen = screen;
    }

    /**
     * The prompt, built on first use; hidden while the panel is closed.
     */
    public Control getControl() {
        if (this.control == null) {
            HorizontalLayout layout = new HorizontalLayout();
            // Spacing follows the key handler's scale; at scale 2 the buttons sit 40 apart.
            layout.setItemSpacing(20 * this.screen.stage.getKeyHandler().scale);
            this.control = new LayoutControl(layout);
            this.control.addChild(createButton("Snooze", RESULT_SNOOZE));
            this.control.addChild(createButton("Dismiss", RESULT_DISMISS));
            // If open() ran before the row was first built, the row starts visible.
            this.control.setVisible(this.open);
        }
        return this.control;
    }

    private Button createButton(String label, final int buttonResult) {
        Button b = new Button();
        b.name = "alarm-prompt-button";
        b.init();
        b.setText(RsLocale.translate(label));
        // The listener captures the button's result; a press while the panel is closed is ignored
        // by finish().
        b.onAction.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                finish(buttonResult);
            }
        });
        return b;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void open() {
        // A second open() is a no-op and leaves result as it is.
        if (this.open) {
            return;
        }
        this.open = true;
        // Clears the previous outcome so it is not read as this one's.
        this.result = RESULT_NONE;
        getControl().setVisible(true);
        this.screen.invalidate();
    }

    public void close() {
        finish(RESULT_NONE);
    }

    public void dispose() {
        if (this.control != null) {
            this.control.dispose();
            // After dispose, getControl() builds a fresh row on the next call.
            this.control = null;
        }
    }

    private void finish(int value) {
        // Without this guard, close() on a closed panel would fire onFinish again and overwrite
        // result.
        if (!this.open) {
            return;
        }
        this.open = false;
        this.result = value;
        getControl().setVisible(false);
        this.screen.invalidate();
        this.onFinish.dispatch(null);
    }
}
