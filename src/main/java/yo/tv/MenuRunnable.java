/*
 * When run, opens the TV fragment's menu through openMenu.
 */
package yo.tv;

class MenuRunnable implements Runnable {
  final TvFragment fragment;

  MenuRunnable(TvFragment fragment) {

    this.fragment = fragment;
  }

  @Override
  public void run() {
    this.fragment.openMenu();
  }
}
