/*
 * Key listener that forwards every key event to the GL thread as a KeyEventTask.
 */
package yo.tv;

import android.view.KeyEvent;
import android.view.View;

class TvKeyListener implements View.OnKeyListener {
  final TvFragment fragment;

  TvKeyListener(TvFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(View v, final int keyCode, KeyEvent e) {
    // The event is copied and stamped with its arrival time, so the posted task has its own
    // instance.
    final KeyEvent event = new KeyEvent(e);
    long time = System.currentTimeMillis();
    this.fragment.app.glThread.post(new KeyEventTask(this, event, time));
    // Only DPAD left and back are reported as consumed.
    return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_BACK);
  }
}
