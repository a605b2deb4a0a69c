/*
 * Builds a free-form speech recognition intent and starts it from a fragment.
 */
package app.ui.widget;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;

/**
 * Asks the system speech recognizer for a free-form phrase, such as a place name.
 */
public class SpeechIntentHelper {

	public static Intent createIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The free-form model suits open phrases rather than web search queries.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		return intent;
	}

	/**
	 * Starts recognition; the fragment gets the result with the request code. Throws
	 * ActivityNotFoundException where no recognizer is installed.
	 */
	public static void startSpeechRecognition(Fragment fragment, int requestCode) {
		// The result arrives in the fragment's onActivityResult with this request code.
		fragment.startActivityForResult(createIntent(), requestCode);
	}

}
