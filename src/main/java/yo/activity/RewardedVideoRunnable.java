/*
 * Opens the settings controller of the given AppHostModel when it runs; it is created by a menu
 * item click listener.
 */
package yo.activity;

class RewardedVideoRunnable implements Runnable {
        final AppHostModel rewardedVideoHost;
        final MenuItemClickListener owner;

        RewardedVideoRunnable(MenuItemClickListener menuItemClickListener, AppHostModel appHostModel) {
            this.owner = menuItemClickListener;
            this.rewardedVideoHost = appHostModel;
        }

        public void run() {
            this.rewardedVideoHost.getSettingsController().open();
        }
    }
