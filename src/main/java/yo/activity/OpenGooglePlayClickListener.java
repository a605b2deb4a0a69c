package yo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import yo.host.startup.AppConfig;

/**
 * Opens the app's store page.
 */
class OpenGooglePlayClickListener implements DialogInterface.OnClickListener {
    /**
     * A dialog click listener that opens the store URL from AppConfig in a viewer app.
     */
    final MainFragment fragment;

    OpenGooglePlayClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getBasicStoreUrl()));
        // The intent starts only when some app can handle it, which avoids
        // ActivityNotFoundException on devices without a matching viewer.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }
}
