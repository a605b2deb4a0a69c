// Stand-in for the platform desk clock's klaxon: plays the alarm's ringtone (looping) and vibrates.
package com.android.deskclock.alarms;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.android.deskclock.provider.AlarmInstance;

public class AlarmKlaxon {
	private static final long[] VIBRATE_PATTERN = {500, 500};

	private static Ringtone ringtone;

	public static void start(Context context, AlarmInstance instance, boolean vibrate) {
		stop(context);
		Uri uri = instance.j == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(instance.j);
		ringtone = RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			ringtone.setLooping(true);
			ringtone.setVolume(instance.i);
			ringtone.play();
		}
		if (vibrate) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 0);
		}
	}

	public static void stop(Context context) {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
