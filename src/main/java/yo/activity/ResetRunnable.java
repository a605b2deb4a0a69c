/*
 * Resets the landscape manager first and then dismisses the debug dialog's window, both reached
 * through the debug menu listener.
 */
package yo.activity;

class ResetRunnable implements Runnable {
    final DebugMenuItemClickListener owner;

    ResetRunnable(DebugMenuItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.fragment.getGlController().getLandscapeManager().reset();
        owner.dialog.dialogWindow.dismiss();
    }
}
