package yo.tv;

/**
 * Moves the scene to the fragment's initial location id.
 */
class ApplyDataTask implements Runnable {
  final TvFragment fragment;

  ApplyDataTask(TvFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
      this.fragment.app.atomicSelectLocation(this.fragment.initialLocationId, false);
  }
}
