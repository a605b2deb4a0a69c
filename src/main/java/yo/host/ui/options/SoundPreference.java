/*
 * A preference row with a volume slider. Its position is kept in a plain int while no slider is
 * bound, and read from the slider once one is bound. Each bind moves the change listener to the
 * newly inflated slider. Held sound objects are freed on removal or when the settings screen
 * saves.
 */
package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.SoundEffect;
import app.audio.SoundManager;

import yo.app.R;

public class SoundPreference extends Preference {

	private SeekBar.OnSeekBarChangeListener changeListener = new SoundSeekBarListener(this);
	SeekBar seekBar;
	private TextView nameView;
	private int value = 0;
	SoundManager soundHandle;
	SoundEffect soundCallback;

	public SoundPreference(Context context) {
		super(context);
	}

	public SoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A bound slider takes precedence over the cached field, so setValue shows up only after the
	 * next bind.
	 */
	public int getValue() {
		if(seekBar == null) return value;
		return seekBar.getProgress();
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		View view = holder.itemView;
		// On a rebind, the old slider's position is saved and its listener detached, so a recycled
		// view stops reporting into this preference.
		if(this.seekBar != null) {
			this.value = seekBar.getProgress();
			this.seekBar.setOnSeekBarChangeListener(null);
		}

		this.seekBar = (SeekBar)view.findViewById(R.id.seekBar);
		this.seekBar.setProgress(value);
		this.seekBar.setOnSeekBarChangeListener(this.changeListener);
		this.nameView = (TextView)view.findViewById(R.id.soundName);
		this.nameView.setText(getTitle());
	}

	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();

		releaseResources();
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * Each handle is released and set to null, so repeated calls do nothing.
	 */
	public void releaseResources() {
		if (soundCallback != null) {
			soundCallback.release();
			soundCallback = null;
		}
		if (soundHandle != null) {
			soundHandle.release();
			soundHandle = null;
		}
		
	}
}
