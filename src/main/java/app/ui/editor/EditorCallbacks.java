/*
 * The contract between the editor activity and its screens; BaseFragment implements it with
 * defaults.
 */
package app.ui.editor;

import yo.lib.valdero.core.PhotoData;

/**
 * What the editor activity asks of the screen it shows.
 */
public interface EditorCallbacks {
    /**
     * The photo and its mask are loaded (or loaded again).
     */
    void onSceneLoaded(PhotoData photoData);

    /**
     * Whether back may leave the screen; BaseFragment always answers true.
     */
    boolean canGoBack();

    /**
     * @return true when the screen handled back itself
     */
    boolean onBackPressed();

    /**
     * Releases the screen's bitmaps.
     */
    void recycle();
}
