/*
 * Starts speech recognition from the organizer's fragment with request code 13;
 * LocationPickerFragment.onActivityResult passes the result to onSpeechResult. Once the organizer
 * is destroyed, nothing starts.
 */
package yo.host.ui.location.organizer;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.ui.widget.SpeechIntentHelper;

class VoiceSearchListener implements EventListener {
	final LocationOrganizer owner;

	VoiceSearchListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		if (owner.isDestroyed) return;
		try {
			SpeechIntentHelper.startSpeechRecognition(owner.fragment, 13);
		} catch (ActivityNotFoundException ex) {
			Crashlytics.logException(ex);
			Toast.makeText(owner.getContext(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
		}
	}
}
