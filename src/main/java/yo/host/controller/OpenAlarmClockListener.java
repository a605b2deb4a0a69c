/*
 * Reacts to landscape host events by opening the alarm list activity when the event type is
 * openAlarmClock; every other event type is only logged.
 */
package yo.host.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.util.GeneralUtils;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.yogl.stage.landscape.LandscapeHostEvent;

class OpenAlarmClockListener implements EventListener {
	final YoStageController controller;
	
	OpenAlarmClockListener(YoStageController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		LandscapeHostEvent hostEvent = (LandscapeHostEvent)e;
		AppLog.debug("onLandscapeHostEvent(), e.type=" + hostEvent.getType());
		Context context = App.getInstance().getContext();
		// equalsNullSafe lets an event with a null type compare as unequal instead of failing.
		if (GeneralUtils.equalsNullSafe(hostEvent.getType(), "openAlarmClock")) {
			Intent intent = new Intent(context, AlarmListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity, such as the application context.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

};
