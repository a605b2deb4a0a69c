/*
 * Timer callback for one VerticalStick: each event advances the physics by one step and then
 * rotates the target to the new angle. After disposal it only logs an error.
 */
package app.runtime.ui.stick;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class VerticalStickListener implements EventListener{

    final VerticalStick stick;

    VerticalStickListener(VerticalStick stick)
    {
        this.stick = stick;
    }

    @Override
    public void onEvent(Event event)
    {
        if (stick.disposed) {
            AppLog.error("VerticalStick.tick(), the object instanceof already disposed");
            return;
        }
        stick.step();
        stick.applyAngle();
    }

}
