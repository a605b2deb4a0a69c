/*
 * Creates the main screen's location and moment model under the name "app" and turns their updates
 * on. It re-dispatches their change events through its own signals, so listeners need not reach
 * into the models. dispose removes the forwarding listeners before disposing the models, so
 * nothing raised during disposal goes out through changeSignal or selectSignal.
 */
package app.main.model;

import app.MainAppController;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The location the main screen shows and its moment (the time the screen looks at, with its
 * weather). changeSignal fires when the moment changes, selectSignal when the location does.
 */
public class LocationHolder {
	public final Signal changeSignal = new Signal();
	public final Signal selectSignal = new Signal();
	private final Location location;
	private final MomentModel momentModel;
	private final EventListener momentListener = new ForwardListener(changeSignal);
	private final EventListener locationListener = new ForwardListener(selectSignal);

	public LocationHolder(MainAppController app) {
		location = new Location(AppHost.getInstance().getModel().getLocationManager(), "app");
		momentModel = new MomentModel(location, "app");
		// Updates are enabled before the listeners are added, so a change raised by this first
		// call isn't forwarded.
		setActive(true);
		momentModel.onChange.add(momentListener);
		location.onChange.add(locationListener);
	}

	public Location getLocation() {
		return location;
	}

	public MomentModel getMomentModel() {
		return momentModel;
	}

	/**
	 * An active screen keeps its place's weather up to date; a stopped one lets its moment rest:
	 * no ticking, no weather updates.
	 */
	public void setActive(boolean active) {
		momentModel.setEnabled(active);
		location.weather.current.setAutoUpdate(active);
		location.weather.forecast.setAutoUpdate(active);
	}

	public void dispose() {
		momentModel.onChange.removeListener(momentListener);
		location.onChange.removeListener(locationListener);
		momentModel.dispose();
		location.dispose();
	}

	/**
	 * Passes an event on to another signal.
	 */
	static class ForwardListener implements EventListener {
		final Signal target;

		ForwardListener(Signal target) {
			this.target = target;
		}

		@Override
		public void onEvent(Event event) {
			// The received event object is passed on unchanged.
			target.dispatch(event);
		}
	}
}
