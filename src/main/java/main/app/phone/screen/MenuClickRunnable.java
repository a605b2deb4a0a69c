/*
 * Opens the landscape loader of the main fragment reached through the screen controller's app
 * controller.
 */
package main.app.phone.screen;

import yo.activity.MainFragment;

class MenuClickRunnable implements Runnable {
    final MenuClickListener listener;

    MenuClickRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((MainFragment)this.listener.controller.controller.getFragment()).getLandscapeLoader().open();
    }
}
