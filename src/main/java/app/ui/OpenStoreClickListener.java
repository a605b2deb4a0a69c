/*
 * Dialog button listener that opens the store page with the host activity as its context; it
 * ignores which button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import yo.host.dialogs.StoreLinks;

/**
 * Opens the app's store page from the dialog button.
 */
class OpenStoreClickListener implements DialogInterface.OnClickListener
{
    final SingleFragmentActivity host;

    OpenStoreClickListener(SingleFragmentActivity host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        StoreLinks.openStorePage(host);
    }
}
