/*
 * Saves the given time to settings, then calls update on the host of the menu listener, in that
 * order.
 */
package yo.activity;

import yo.host.storage.SettingsPrefs;

class TimeSyncRunnable implements Runnable {
    final MenuItemClickListener owner;
    final long time;

    TimeSyncRunnable(MenuItemClickListener owner, long time) {
        this.owner = owner;
        this.time = time;
    }

    public void run() {
        SettingsPrefs.setTime(this.time);
        this.owner.host.update();
    }
}
