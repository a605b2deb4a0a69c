/*
 * Event listener that calls the fragment's onLocationChange each time it fires, without reading
 * the event.
 */
package yo.tv;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LocationEventHandler implements EventListener {
  final TvFragment fragment;

  LocationEventHandler(TvFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onEvent(Event event) {
    this.fragment.onLocationChange();
  }
}
