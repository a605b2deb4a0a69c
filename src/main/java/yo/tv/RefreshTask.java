/*
 * Runs on the main thread and refreshes the controller of the handler's fragment.
 */
package yo.tv;

class RefreshTask implements Runnable {
  final RefreshEventHandler owner;

  RefreshTask(RefreshEventHandler owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.fragment.getController().refresh();
  }
}
