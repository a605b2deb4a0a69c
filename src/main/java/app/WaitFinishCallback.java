/*
 * When the wait screen finishes, calls onGlReady on the controller regardless of the success flag.
 */
package app;

import yo.lib.yogl.ui.screen.wait.WaitScreen;

class WaitFinishCallback implements WaitScreen.FinishCallback {
    WaitFinishCallback(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(boolean success) {
        owner.onGlReady();
    }
}
