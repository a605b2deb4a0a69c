/*
 * When run, shows the root fragment's content by passing true to setContentVisible.
 */
package yo.tv;

class RootShowTask implements Runnable {
  final TvRootFragment rootFragment;

  RootShowTask(TvRootFragment rootFragment) {
    this.rootFragment = rootFragment;
  }

  @Override
  public void run() {
    this.rootFragment.setContentVisible(true);
  }
}
