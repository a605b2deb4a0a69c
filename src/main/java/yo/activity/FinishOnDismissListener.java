package yo.activity;

import android.content.DialogInterface;

/**
 * The main screen closes with the dialog.
 */
class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final MainFragment fragment;

    FinishOnDismissListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.getActivity() != null) fragment.getActivity().finish();
    }
}
