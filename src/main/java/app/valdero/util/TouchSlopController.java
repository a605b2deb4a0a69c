/*
 * Holds touch thresholds taken from the device: twice the system touch slop, and 2 mm converted to
 * pixels. It also keeps an enabled flag, which starts true only when the app targets an SDK above
 * 22.
 */
package app.valdero.util;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewConfiguration;

public class TouchSlopController {
	private final Callbacks callbacks;
	private int state = 0;
	private int slop;
	private int minDistancePx;
	private final Handler handler;
	private boolean enabled;

	public interface Callbacks
	{
	}

	public static class NullCallbacks implements Callbacks
	{
	}


	public TouchSlopController(Context context, Callbacks callbacks) {
		this(context, callbacks, null);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public TouchSlopController(Context context, Callbacks callbacks, Handler handler) {
		this.callbacks = callbacks;
		final ViewConfiguration vc = ViewConfiguration.get(context);
		// Stores twice the scaled slop; for example, a system slop of 8 px is stored as 16.
		slop = vc.getScaledTouchSlop() * 2;
		// 2 millimetres converted to pixels
		minDistancePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.0F,
				context.getResources().getDisplayMetrics());
		this.handler = handler;
		int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
		// For targets of 22 or lower, enabled keeps its default false until setEnabled is called.
		if (targetSdkVersion > 22) {
			setEnabled(true);
		}
	}
}
