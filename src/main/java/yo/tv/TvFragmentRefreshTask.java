/*
 * When run, refreshes the TV fragment's controller; it holds no state beyond the fragment.
 */
package yo.tv;

class TvFragmentRefreshTask implements  Runnable {
  final TvFragment fragment;

  TvFragmentRefreshTask(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    fragment.getController().refresh();
  }
}
