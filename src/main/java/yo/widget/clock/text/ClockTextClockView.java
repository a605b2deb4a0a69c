/*
 * Measures, in pixels, how wide a TextClock draws the current time for a given format, time zone
 * and pixel text size, without attaching it to a window. Callers set the public fields and then
 * call measureWidth, which reapplies all of them on every call.
 */
package yo.widget.clock.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextClock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ClockTextClockView {
	private final TextClock clockView;
	public String timeFormat;
	public int textSize;
	public String timeZone;

	public ClockTextClockView(Context context) {
		clockView = new TextClock(context);
		clockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int measureWidth() {
		// Sets both formats to the same pattern, so the measured width does not depend on the
		// device's 24-hour setting.
		clockView.setFormat12Hour(timeFormat);
		clockView.setFormat24Hour(timeFormat);
		clockView.setTimeZone(timeZone);
		clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// UNSPECIFIED specs let the view take its natural unconstrained width.
		clockView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return clockView.getMeasuredWidth();
	}
}
