/*
 * Shared by the undo and preview buttons, which it tells apart by view id.
 */
package app.ui.editor;

import android.view.View;

import app.ui.animation.FragmentNavigator;
import app2.ViewIds;

/**
 * Undo takes the last stroke back; Preview shows the photo as it is now over the editor.
 */
class UndoClickListener implements View.OnClickListener {
    final EditorFragment fragment;

    UndoClickListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        // Any view other than the preview button counts as undo.
        if (view.getId() == ViewIds.previewButton) {
            FragmentNavigator.showBitmapPreview(fragment.getFragmentManager(), 1, fragment.drawingView.getRotatedPhoto());
            return;
        }
        fragment.drawingView.undo();
        // refreshState follows the undo so the screen's state matches the drawing.
        fragment.refreshState();
    }
}
