/*
 * Attached to the voice button in LocationSearchView.init, it turns every click into one dispatch
 * of voiceSearchDispatcher and leaves the rest to listeners.
 */
package yo.host.ui.location.organizer;

import android.view.View;

/**
 * Sends the voice search button click with a null event payload.
 */
class VoiceButtonClickListener implements View.OnClickListener {
	final LocationSearchView searchView;

	VoiceButtonClickListener(LocationSearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public void onClick(View v) {
		searchView.voiceSearchDispatcher.dispatch(null);
	}
}
