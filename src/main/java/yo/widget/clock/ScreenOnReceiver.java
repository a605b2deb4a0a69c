/*
 * A broadcast receiver that holds its clock controller and calls that controller's update on every
 * broadcast it receives; which broadcasts arrive depends on how it is registered.
 */
package yo.widget.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The clock may have missed minutes while the screen was off; it is drawn again when the screen
 * comes on.
 */
class ScreenOnReceiver extends BroadcastReceiver {
	final ClockWidgetController controller;

	ScreenOnReceiver(ClockWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		controller.update();
	}
}
