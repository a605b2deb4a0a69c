package yo.host.ui.location.organizer;

import yo.host.storage.HudOptions;

class DelayedLoadRunnable implements Runnable {
    final LocationOrganizer organizer;


    DelayedLoadRunnable(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void run() {
        // The stored HUD flag is copied onto the organizer as well as being used for the keyboard
        // decision below.
        this.organizer.keyboardVisible = HudOptions.isKeyboardVisible();
        this.organizer.searchView.setSearchEnabled(true);
        if(this.organizer.keyboardVisible) {
            this.organizer.searchView.showKeyboard();
        }

    }
}
