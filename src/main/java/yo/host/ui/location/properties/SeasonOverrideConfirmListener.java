package yo.host.ui.location.properties;

import android.content.DialogInterface;

/**
 * Confirming the season override turns it on with setSeasonOverride(true), then calls isHostReady.
 */
class SeasonOverrideConfirmListener implements DialogInterface.OnClickListener {
	final private SeasonSwitchListener owner;

	SeasonOverrideConfirmListener(SeasonSwitchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		this.owner.fragment.setSeasonOverride(true);
		this.owner.fragment.isHostReady();
	}
}
