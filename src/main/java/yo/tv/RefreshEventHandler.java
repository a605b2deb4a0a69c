/*
 * Event listener that does not refresh on the calling thread; it posts a RefreshTask to the main
 * thread controller each time it fires.
 */
package yo.tv;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RefreshEventHandler implements EventListener {
  final TvFragment fragment;

  RefreshEventHandler(TvFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onEvent(Event event) {
    App.getInstance().mainThreadController.post(new RefreshTask(this));
  }
}
