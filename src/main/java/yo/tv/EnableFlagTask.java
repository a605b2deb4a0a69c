/*
 * When run, sets the fragment's ready flag to true; nothing here clears it again.
 */
package yo.tv;

class EnableFlagTask implements Runnable {
  final TvFragment fragment;

  EnableFlagTask(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    this.fragment.ready = true;
  }
}
