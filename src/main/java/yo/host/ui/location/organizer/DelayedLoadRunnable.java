package yo.host.ui.location.organizer;

import yo.host.storage.HudOptions;

class DelayedLoadRunnable implements Runnable {
    final LocationOrganizer fragment;


    DelayedLoadRunnable(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Whether the keyboard is shown comes from HudOptions at the time this runs, not when it
        // was scheduled.
        this.fragment.keyboardVisible = HudOptions.isKeyboardVisible();
        // Search is enabled before the keyboard is shown.
        this.fragment.searchView.setSearchEnabled(true);
        if(this.fragment.keyboardVisible) {
            this.fragment.searchView.showKeyboard();
        }

    }
}
