/*
 * Writes a dump of the stage holder's display container to the debug log, reached through the
 * debug menu's dialog fragment.
 */
package yo.activity;

import app.runtime.AppLog;
import app.ui.box.DisplayDumper;

class LogRunnable implements Runnable {
    final DebugMenuItemClickListener owner;

    LogRunnable(DebugMenuItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppLog.debug(DisplayDumper.dump(owner.dialog.fragment.getGlController().getStageHolder().getContainer()));
    }
}
