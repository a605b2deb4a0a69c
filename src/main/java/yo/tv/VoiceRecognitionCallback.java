/*
 * Starts recognition through the search fragment's recognizer intent, and logs the error instead
 * of failing when no recognizer is installed.
 */
package yo.tv;

import android.content.ActivityNotFoundException;

import app.runtime.AppLog;
import yo.tv.search.BaseSearchFragment;

/**
 * Without the RECORD_AUDIO permission speech goes through the system recognizer activity; its
 * result comes back to the fragment's onActivityResult with request code 16.
 */
class VoiceRecognitionCallback implements BaseSearchFragment.SpeechRecognitionCallback {
  final LocationSearchFragment fragment;

  VoiceRecognitionCallback(LocationSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void recognizeSpeech() {
    try {
      this.fragment.startActivityForResult(this.fragment.getRecognizerIntent(), 16);
    } catch (ActivityNotFoundException e) {
      AppLog.error("No speech recognizer: " + e.getMessage());
    }
  }
}
