package app.units;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
* Retransmits change system event from unit system to the unit manager.
*/
class SystemChangeListener implements EventListener {
    /**
     * Forwards a unit system's change event to the manager's own listeners, with no payload.
     */
    final  UnitManager manager;

    SystemChangeListener(UnitManager unitManager) {
        manager = unitManager;
    }

    @Override
    public void onEvent(Event event) {
        manager.eventDispatcher.dispatch(null);
    }
}
