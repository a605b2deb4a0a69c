/*
 * Compresses the controller's mask on its worker thread, then opens maskReady to release waiters.
 */
package yo.lib.valdero.core;

class ComputeMaskTask implements Runnable {
    final ColorKillController owner;

    ComputeMaskTask(ColorKillController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compressMask();
        owner.maskReady.open();
    }
}
