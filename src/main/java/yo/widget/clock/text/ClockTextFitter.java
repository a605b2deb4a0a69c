/*
 * Picks a clock font size in dp. It first grows a base size in steps as the target dimension rises
 * past fixed dp thresholds, then shrinks the result in proportion if a sample time string at that
 * size, plus a margin, is wider than the reference width. The setters must be called before
 * computeTextSize. The internal TextView is used only for measuring.
 */
package yo.widget.clock.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.widget.DensityUtil;

import yo.app.R;

/**
 * Computes text font size, given available width and what text elements will be displayed.
 */
public class ClockTextFitter {
	private final TextView textView;
	private final Context context;
	private int targetWidth;
	private int referenceWidth;
	private boolean showAmPm;
	private boolean dateVisible;
	private boolean bigView;

	public ClockTextFitter(Context context) {
		this.context = context;
		textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int computeTextSize(int textSize, int increment) {
		// An unset or zero target returns the base size unchanged.
		if (targetWidth <= 0) return textSize;

		int targetHeight = DensityUtil.pxToDp(context, targetWidth);
		// There is no much room to compute this, just a simple rule.
		if (targetHeight < 145) {
			// Below 145dp, adds one increment per full 10dp above 110, capped at three. With size
			// 40 and increment 4, a target of 130dp gives 48. A target of 95dp gives a factor of
			// (int)-1.5 = -1, so the size shrinks to 36.
			return Math.min(textSize + increment * (int)((targetHeight - 110) / 10f), textSize + 3 * increment);
		}

		int actualHeight = 145;
		// Account for date text which is not going to be displayed.
		if (!dateVisible) {
			actualHeight -= DensityUtil.pxToDp(context, bigView ? context.getResources().getDimensionPixelSize(R.dimen.clock_widget_big_view_date_text_size) :
					context.getResources().getDimensionPixelSize(R.dimen.clock_widget_small_view_date_text_size));
		}
		// Growth is capped at the number of 10dp steps between actualHeight and 205. That is 6
		// steps at 145, and more when the date is hidden.
		int maxIncrement = (int)((205 - actualHeight) / 10f);
		// Example: target 175dp, actualHeight 145, size 40, increment 4 gives 40 + 4·3 = 52, which
		// is below the cap of 64.
		int newTextSize = Math.min(textSize + increment * (int)((targetHeight - actualHeight) / 10f), textSize + increment * maxIncrement);

		SpannableStringBuilder text = new SpannableStringBuilder();
		if (showAmPm) {
			text.append("AM");
		}
		text.append("44:44");
		if (showAmPm) {
			text.append("AM");
			// The sample reads "AM44:44AM". The spans cover characters 0–2 and 7–9, the two AM
			// marks, at a third of the size, which matches the controller's am/pm size.
			text.setSpan(new AbsoluteSizeSpan(newTextSize / 3, true), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			text.setSpan(new AbsoluteSizeSpan(newTextSize / 3, true), 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
		textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Widths are compared in dp. The base content margin is added to the measured text.
		int textWidth = DensityUtil.pxToDp(context, textView.getMeasuredWidth()) + DensityUtil.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.base_content_margin));
		int widgetWidth = DensityUtil.pxToDp(context, referenceWidth);
		if (widgetWidth > textWidth) {
			return newTextSize;
		}
		else {
			// Scales the size down in proportion. With 52, widget 200dp and text 260dp, the result
			// is round(52·0.769) = 40.
			return Math.round(newTextSize * ((float)widgetWidth / textWidth));
		}
	}

	public void setReferenceWidth(int referenceWidth) {
		this.referenceWidth = referenceWidth;
	}

	public void setDateVisible(boolean dateVisible) {
		this.dateVisible = dateVisible;
	}

	public void setShowAmPm(boolean showAmPm) {
		this.showAmPm = showAmPm;
	}

	public void setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
	}

	public void setBigView(boolean bigView) {
		this.bigView = bigView;
	}
}
