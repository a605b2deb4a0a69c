/*
 * OK only dismisses the dialog and changes no editor state, whatever button index arrives.
 */
package app.ui.editor;

import android.content.DialogInterface;

/**
 * Closes a step hint; the editor stays on the step the user has to finish.
 */
class HintOkListener implements DialogInterface.OnClickListener {
    final EditorFragment fragment;

    HintOkListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
