/*
 * Reads a Uri from a ValueEvent and hands it to MainFragment.dispatchLandscapeImport with the flag
 * set to true.
 */
package yo.activity;

import android.net.Uri;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

/**
 * The location organizer asks to import a landscape file (its uri).
 */
class LandscapeImportRequestListener implements EventListener {
    final MainFragment fragment;

    LandscapeImportRequestListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // The cast expects a ValueEvent whose value is a Uri, and any other event type throws
        // ClassCastException here.
        Uri uri = (Uri) ((ValueEvent) event).value;
        MainFragment.dispatchLandscapeImport(fragment, uri, true);
    }
}
