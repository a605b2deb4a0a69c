/*
 * Runs an alarm inside the main screen. handleAlarmIntent loads the AlarmInstance named by the
 * intent's "_id" extra, then posts one runnable to the UI thread and one to the GL thread.
 * startRinging plays either a SoundAlarmProgram or AlarmKlaxon, and stopAlarmSound stops it again;
 * the ringing flag and alarmProgram field are the state these methods share. dismissAlarm and
 * snoozeAlarm stop the sound, broadcast a state change for the current instance and then clear it,
 * so they need alarmInstance still set. A Timer, restarted by startTimer and stopped by
 * cancelTimer, notifies stopListener.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.android.deskclock.alarms.AlarmKlaxon;
import com.android.deskclock.alarms.AlarmService;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import java.util.concurrent.TimeUnit;

import app.MainAppController;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;
import yo.alarm.AlarmProgram;
import yo.alarm.SoundAlarmProgram;
import yo.host.AppHost;
import yo.host.ui.alarm.RingtonePickerActivity;

public class AlarmHandler {
    final MainFragment fragment;
    /**
     * Set by handleAlarmIntent and cleared by dismissAlarm and snoozeAlarm after their intent is
     * built; onResume and silenceAlarm act only while it is non-null.
     */
    AlarmInstance alarmInstance;
    Timer timer;
    /**
     * Milliseconds passed to startTimer after a dismiss.
     */
    long screenOffTimeout;

    EventListener ringListener = new GuideEventListener(this);
    /**
     * True from startRinging until stopAlarmSound; stopAlarmSound returns at once when it is
     * false, so a repeated stop does nothing.
     */
    private boolean ringing = false;
    /**
     * Set only by the default-ringtone branch of startRinging; when it is null, stopAlarmSound
     * stops AlarmKlaxon instead.
     */
    private AlarmProgram alarmProgram;

    public AlarmHandler(MainFragment fragment) {
        this.fragment = fragment;
        // The -1 default covers a missing setting, which then falls back to one minute (60000 ms).
        this.screenOffTimeout = Settings.System.getLong(getMainActivity().getContentResolver(), "screen_off_timeout", -1);
        if (this.screenOffTimeout == -1) {
            this.screenOffTimeout = TimeUnit.MINUTES.toMillis(1);
        }
    }

    final void dismissAlarm() {
        AppLog.debug("dismissAlarm()");
        stopAlarmSound();
        // State code 7 with "DISMISS_TAG"; the intent is built from the instance before the next
        // line clears the field.
        Intent intent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "DISMISS_TAG", this.alarmInstance, 7);
        this.alarmInstance = null;
        getMainActivity().sendBroadcast(intent);
        // Starts a timer of screenOffTimeout ms only while the activity still reports an active
        // alarm.
        if (getMainActivity().isAlarmActive()) {
            startTimer(screenOffTimeout);
        }
    }

    final MainActivity getMainActivity() {
        // Fragment.getActivity() is null while the fragment is detached, so every caller here
        // assumes it is attached.
        return (MainActivity)this.fragment.getActivity();
    }

    final MainAppController getHostModel() {
        return fragment.getGlController();
    }

    final void snoozeAlarm() {
        AppLog.debug("snoozeAlarm()");
        // Snoozing closes the alarm UI first; dismissAlarm leaves the UI open and starts the timer
        // instead.
        if (getMainActivity().isAlarmActive()) {
            getMainActivity().dismissAlarmUi();
        }
        stopAlarmSound();
        // State code 4 with "SNOOZE_TAG", built before the instance is cleared.
        Intent intent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "SNOOZE_TAG", this.alarmInstance, 4);
        this.alarmInstance = null;
        getMainActivity().sendBroadcast(intent);
    }

    private void stopAlarmSound() {
        AppLog.debug("stopAlarmSound(), myIsAlarmRinging=" + this.ringing + ", myAlarmProgram=" + this.alarmProgram);
        if (!this.ringing) {
            return;
        }
        this.ringing = false;
        AlarmProgram program = this.alarmProgram;
        // A recorded program is stopped; otherwise the sound is assumed to come from AlarmKlaxon.
        if (program != null) {
            program.stop();
            this.alarmProgram = null;
            return;
        }
        AlarmKlaxon.stop(getMainActivity().getApplicationContext());
    }

    final void cancelTimer() {
        if (this.timer != null) {
            timer.stop();
            // Removing the listener keeps a stopped timer from notifying stopListener.
            timer.dispatcher.removeListener(this.stopListener);
            timer = null;
        }
    }

    public void onResume() {
        if (getMainActivity().isAlarmActive()) {
            getMainActivity().dismissAlarmUi();
        }
        // An alarm still pending on resume is snoozed rather than left ringing, and the guide is
        // hidden on the GL thread.
        if (this.alarmInstance != null) {
            snoozeAlarm();
            getHostModel().glThread.post(new HideGuideRunnable(this));
        }
    }

    public void onPause() {
        // Pausing drops any pending timeout.
        this.cancelTimer();
    }

    public void silenceAlarm() {
        if (this.alarmInstance != null) {
            AlarmProgram program = this.alarmProgram;
            // Only a SoundAlarmProgram is stopped here; ringing and alarmInstance stay as they
            // are, and AlarmKlaxon playback is not touched.
            if (program != null && this.ringing) {
                program.stop();
                this.alarmProgram = null;
            }
        }
    }

    public void handleAlarmIntent(Intent intent) {
        // Throws IllegalStateException when the host model is not loaded yet.
        if (!AppHost.getInstance().isHostModelLoaded()) {
            throw new IllegalStateException("HostModel is not loaded yet");
        }
        // Intents without "_id" return early and leave the current instance unchanged.
        if (!intent.hasExtra("_id")) {
            AppLog.debug("handleAlarmIntent(), alarm intent has NO alarm instance id");
            return;
        }
        long alarmInstanceId = intent.getLongExtra("_id", -1);
        AppLog.debug("handleAlarmIntent(), myAlarmInstance=" + this.alarmInstance + ", alarmInstanceId=" + alarmInstanceId);
        // Replaces any earlier instance; when the lookup gives null, the field becomes null and
        // nothing is shown.
        this.alarmInstance = AlarmInstance.getInstance(getMainActivity().getContentResolver(), alarmInstanceId);
        if (this.alarmInstance == null) {
            return;
        }
        getMainActivity().runOnUiThread(new ShowRunnable(this));
        MainAppController hostModel = getHostModel();
        hostModel.glThread.post(new ShowGuideRunnable(this));
    }

    final void startTimer(long duration) {
        // Cancelling first keeps a single timer and listener active.
        cancelTimer();
        timer = new Timer(duration, 1);
        timer.dispatcher.add(this.stopListener);
        timer.start();
    }

    private EventListener stopListener = new TimeoutListener(this);

    final void startRinging(AlarmInstance alarmInstance) {
        Bundle event = new Bundle();
        event.putString("action", "ring");
        App.getInstance().analytics.logEvent("alarmClock", event);
        boolean vibrate = AlarmService.a() != 0;
        // The default ringtone (compared with the instance's j) plays through SoundAlarmProgram at
        // the instance's i as volume; any other ringtone goes to AlarmKlaxon.
        if (RingtonePickerActivity.DEFAULT_RINGTONE.equals(alarmInstance.j)) {
            // The old program is stopped before it is replaced, so two programs never play at
            // once.
            if (this.alarmProgram != null) {
                this.alarmProgram.stop();
            }
            this.alarmProgram = new SoundAlarmProgram(getHostModel().getSoundManager());
            this.alarmProgram.useVibration = vibrate;
            this.alarmProgram.volume = alarmInstance.i;
            this.alarmProgram.start();
        } else {
            if (this.alarmProgram != null) {
                this.alarmProgram.stop();
                this.alarmProgram = null;
            }
            AlarmKlaxon.start(getMainActivity().getApplicationContext(), alarmInstance, vibrate);
        }
        this.ringing = true;
    }
}
