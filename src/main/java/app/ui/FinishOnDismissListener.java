/*
 * Finishes the given SingleFragmentActivity whenever the dialog it is attached to is dismissed.
 */
package app.ui;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
    final SingleFragmentActivity host;

    FinishOnDismissListener(SingleFragmentActivity singleFragment)
    {
        this.host = singleFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        host.finish();
    }
}
