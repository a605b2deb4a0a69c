/*
 * Carries one key event, copied by TvKeyListener, to the GL thread, and hands it with its capture
 * time to the static TvFragment.onKeyEvent.
 */
package yo.tv;

import android.view.KeyEvent;

class KeyEventTask implements Runnable {
  final TvKeyListener listener;
  final KeyEvent event;
  /**
   * Wall-clock milliseconds taken when the key arrived, not when this task runs.
   */
  final long time;

  KeyEventTask(TvKeyListener listener, KeyEvent event, long time) {
    this.listener = listener;
    this.event = event;
    this.time = time;
  }

  @Override
  public void run() {
    TvFragment.onKeyEvent(this.listener.fragment, this.event, this.time);
  }
}
