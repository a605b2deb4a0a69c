/*
 * When run, hides the root fragment's content by passing false to setContentVisible.
 */
package yo.tv;

class RootHideTask implements Runnable {
  final TvRootFragment rootFragment;

  RootHideTask(TvRootFragment rootFragment) {
    this.rootFragment = rootFragment;
  }

  @Override
  public void run() {
    this.rootFragment.setContentVisible(false);
  }
}
