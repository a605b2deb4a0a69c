package yo.host.ui.location.properties;

import android.content.DialogInterface;

/**
 * Button handler that does nothing; the dialog's default dismissal still applies.
 */
class IgnoreClickListener2 implements DialogInterface.OnClickListener {
	final private LocationPropertiesFragment fragment;

	IgnoreClickListener2(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
