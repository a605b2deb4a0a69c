/*
 * Dialog button handler that finishes the fragment's host activity, whichever button was pressed.
 */
package yo.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MainFragment activity;

    FinishOnClickListener(MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getActivity().finish();
    }
}
