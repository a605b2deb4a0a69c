/*
 * Plays a rain sound preview while the user drags a volume seek bar, with the volume following the
 * bar's position. The SoundManager and SoundEffect are created lazily on the first touch and
 * stored on the preference, so later drags reuse them. Play is requested when a touch starts and
 * withdrawn when it ends.
 */
package yo.host.ui.options;

import android.widget.SeekBar;

import app.audio.SoundEffect;
import app.audio.SoundManager;

class SoundSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SoundPreference preference;

	SoundSeekBarListener(SoundPreference preference) {
		this.preference = preference;
	}

	private void applyVolume() {
		if (this.preference.soundCallback == null) {
			return;
		}
		// Progress is treated as a percentage: a progress of 50 gives a volume of 0.5f.
		float volume = ((float) this.preference.seekBar.getProgress()) / 100.0f;
		this.preference.soundHandle.setVolume(volume);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		applyVolume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (this.preference.soundHandle == null) {
			this.preference.soundHandle = new SoundManager(this.preference.getContext(), "sound");
			applyVolume();
		}
		if (this.preference.soundCallback == null) {
			this.preference.soundCallback = new SoundEffect(this.preference.soundHandle, "yolib/rain_universal1.ogg");
			this.preference.soundCallback.setVolume(0.6f);
		}
		this.preference.soundCallback.setPlayRequested(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.preference.soundCallback != null) {
			this.preference.soundCallback.setPlayRequested(false);
		}
	}
}
