/*
 * Event listener that calls the fragment's onSettingsChange each time it fires, ignoring the event
 * itself.
 */
package yo.tv;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SettingsEventHandler implements EventListener {
  final TvFragment fragment;

  SettingsEventHandler(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void onEvent(Event event) {
    this.fragment.onSettingsChange();
  }
}
