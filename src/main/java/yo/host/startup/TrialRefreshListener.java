/*
 * Listens to options changes for a TrialManager: each event re-evaluates the unlock state, then
 * dispatches onStateChange whether or not the state changed.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TrialRefreshListener implements EventListener {
	final TrialManager  manager;

    TrialRefreshListener(TrialManager trialmanager)
    {
        this.manager = trialmanager;
    }

    @Override
    public void onEvent(Event event)
    {
        manager.refreshState();
        manager.onStateChange.dispatch((Event) null);
    }
}
