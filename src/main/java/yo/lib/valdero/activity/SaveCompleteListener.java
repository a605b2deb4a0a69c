/*
 * Reports the end of a landscape save back to the activity, which then registers the landscape and
 * sets the result.
 */
package yo.lib.valdero.activity;

import yo.lib.valdero.core.PhotoLandscapeHelper;

/**
 * The landscape archive is written.
 */
class SaveCompleteListener implements PhotoLandscapeHelper.CompletionListener {
    final ValdeRoActivity activity;

    SaveCompleteListener(ValdeRoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.onLandscapeSaved();
    }
}
