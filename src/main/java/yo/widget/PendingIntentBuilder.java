/*
 * Single-method contract for objects that build a PendingIntent on demand.
 */
package yo.widget;

import android.app.PendingIntent;

public interface PendingIntentBuilder {
	
	public PendingIntent build();

}
