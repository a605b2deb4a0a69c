/*
 * Draws a bar HEIGHT_DP times the UI scale tall across the full stage width, filled in proportion
 * to the landscape manager's current task. After start, a timer invalidates the panel every
 * POLL_MS, and each layout recomputes the fraction from the task's units. Before start, it lays
 * out only when something else invalidates it.
 */
package main.app.phone.progress;

import app.MainAppController;
import app.display.Quad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.ui.control.Control;
import rs.lib.util.Timer;

/**
 * A thin bar along the bottom of the screen showing how far the landscape being loaded has come;
 * empty while nothing loads. Once started it looks at the load every POLL_MS.
 */
public class ProgressPanel extends Control {

    private static final long POLL_MS = 100;
    private static final float HEIGHT_DP = 3;

    private final MainAppController controller;
    private final Quad bar = new Quad();
    private Timer timer;

    private final EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };

    public ProgressPanel(MainAppController controller) {
        this.controller = controller;
        addChild(this.bar);
    }

    public void start() {
        // A second call does nothing, so only one timer runs until doDispose clears it.
        if (this.timer != null) {
            return;
        }
        this.timer = new Timer(POLL_MS);
        this.timer.dispatcher.add(this.onTick);
        this.timer.start();
    }

    @Override
    protected void doLayout() {
        float scale = this.stage.getKeyHandler().scale;
        float width = this.stage.getWidth();
        Task2 task = this.controller.getLandscapeManager() == null ? null : this.controller.getLandscapeManager().getTask();
        float fraction = 0;
        // No manager, no task, a task that is not running, or zero total units all give an empty
        // hidden bar; zero total units also avoids a division by zero.
        if (task != null && task.isRunning() && task.getTotalUnits() > 0) {
            // Clamped to 1 so units past the total cannot overdraw; with width 1080 and a quarter
            // done, the bar is 270 wide.
            fraction = Math.min(1, task.getUnits() / task.getTotalUnits());
        }
        // With scale 2, the panel and the bar are 6 pixels tall.
        setSizeInternal(width, HEIGHT_DP * scale, false);
        this.bar.setSize(width * fraction, HEIGHT_DP * scale);
        this.bar.setVisible(fraction > 0);
    }

    @Override
    protected void doDispose() {
        if (this.timer != null) {
            // Ends the polling begun by start; otherwise the timer would keep invalidating a
            // disposed panel.
            this.timer.stop();
            this.timer.dispatcher.removeListener(this.onTick);
            this.timer = null;
        }
        super.doDispose();
    }
}
