/*
 * Measures the natural single-line width, in pixels, of a string drawn by an off-screen TextView
 * at textSize pixels. Set textSize before calling measureText. The same TextView is reused for
 * every call.
 */
package yo.widget.clock.text;

import android.content.Context;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

public class MeasuredTextView {
	private final TextView textView;
	public int textSize;

	public MeasuredTextView(Context context) {
		textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int measureText(CharSequence s) {
		textView.setText(s);
		// Text size is reapplied on each call, so changing textSize between calls takes effect.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return textView.getMeasuredWidth();
	}
}
