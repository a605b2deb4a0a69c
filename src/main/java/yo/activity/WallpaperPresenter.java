/*
 * Keeps the overflow menu in step with the wallpaper's install state. The constructor subscribes a
 * listener to AppHost's onWallpaperInstalledChange, and reset removes it. Each change calls
 * updateView on the panel from getLandscapeLoader.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.AppHost;

/**
 * Offers the live wallpaper in the overflow menu while it is not installed: the menu is rebuilt
 * when that changes.
 */
public class WallpaperPresenter {
    final MainFragment fragment;
    /**
     * Held in a field so that reset removes the same instance that was added.
     */
    private final EventListener installedListener = new InstalledListener(this);

    public WallpaperPresenter(MainFragment fragment) {
        this.fragment = fragment;
        AppHost.getInstance().onWallpaperInstalledChange.add(installedListener);
    }

    public void reset() {
        AppHost.getInstance().onWallpaperInstalledChange.removeListener(installedListener);
    }

    /**
     * Rebuilds the menu.
     */
    static class InstalledListener implements EventListener {
        final WallpaperPresenter presenter;

        InstalledListener(WallpaperPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onEvent(Event event) {
            ObserverPanel panel = presenter.fragment.getLandscapeLoader();
            // Skipped when getLandscapeLoader returns null.
            if (panel != null) panel.updateView();
        }
    }
}
