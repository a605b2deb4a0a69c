/*
 * Event listener that ignores the event's contents and calls the fragment's onClosed each time it
 * fires.
 */
package yo.tv;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ClosedEventHandler implements EventListener {
  final TvFragment fragment;

  ClosedEventHandler(TvFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onEvent(Event event) {
    this.fragment.onClosed();
  }
}
