/*
 * Waits for a view's next layout, then hands the loaded photo to the editor screen once.
 */
package yo.lib.valdero.activity;

import android.view.View;

import app.ui.editor.EditorCallbacks;
import yo.lib.valdero.core.PhotoData;

/**
 * The screen's first layout is done: it gets the loaded photo, which it fits to its size.
 */
class SceneLayoutListener implements View.OnLayoutChangeListener {
    final EditorCallbacks screen;
    final PhotoData photoData;

    SceneLayoutListener(EditorCallbacks screen, PhotoData photoData) {
        this.screen = screen;
        this.photoData = photoData;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregisters itself first, so later layouts don't hand the photo over again.
        v.removeOnLayoutChangeListener(this);
        screen.onSceneLoaded(photoData);
    }
}
