/*
 * Presses back on the fragment's activity when run, unless the fragment has stopped by then.
 */
package yo.tv;

class BackPressTask implements Runnable {
  final TvFragment fragment;

  BackPressTask(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    if (this.fragment.stopped) return;
    this.fragment.getActivity().onBackPressed();
  }
}
