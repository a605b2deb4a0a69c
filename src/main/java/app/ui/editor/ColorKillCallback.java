/*
 * Mirrors drawing-view events into the fragment's two step flags, yellowAreaSelected and
 * redMarkerDrawn, and calls refreshState after most of them.
 */
package app.ui.editor;

import yo.lib.valdero.core.DrawingView;

/**
 * Follows the two steps of erasing the sky: a tap selects part of the sky (step one), a red
 * stroke over it erases it (step two).
 */
class ColorKillCallback implements DrawingView.ColorKillUiCallback {
    final EditorFragment fragment;

    ColorKillCallback(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onColorKillStarted() {
    }

    /**
     * Step one is complete; the flag is set before refreshState so the refreshed state already
     * sees it.
     */
    @Override public void onColorKillFinished() {
        fragment.yellowAreaSelected = true;
        fragment.showStepTwoHint();
        fragment.refreshState();
    }

    @Override public void onColorKillStrokeApplied() {
        // Marks step two done and shows the praise message instead of refreshing.
        fragment.redMarkerDrawn = true;
        fragment.showGoodJob();
    }

    @Override public void onPenStrokeRejected() {
        fragment.refreshState();
    }

    @Override public void onColorKillCleared() {
        // Clearing drops only the selection; a reset also drops the stroke flag.
        fragment.yellowAreaSelected = false;
        fragment.refreshState();
    }

    @Override public void onColorKillReset() {
        fragment.yellowAreaSelected = false;
        fragment.redMarkerDrawn = false;
        fragment.refreshState();
    }

    @Override public void onUndoStarted() {
        fragment.refreshState();
    }

    @Override public void onUndoUnavailable() {
        fragment.refreshState();
    }

    @Override public void onMaskUpdated() {
        fragment.refreshState();
    }

    @Override public void onUndoStackChanged() {
        fragment.refreshState();
    }
}
