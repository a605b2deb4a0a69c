/*
 * Forwards every click, whatever the view, to the fragment's own onClick.
 */
package app.ui.editor;

import android.view.View;

/**
 * Bar clicks before a bar of its own is set up go to the editor itself.
 */
class MainClickListener implements View.OnClickListener {
    final EditorFragment fragment;

    MainClickListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        fragment.onClick(view);
    }
}
