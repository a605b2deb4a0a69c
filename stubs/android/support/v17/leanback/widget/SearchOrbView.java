// Stand-in for the leanback library (android.support.v17.leanback, not served): a round focusable button with an icon and a colour.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SearchOrbView extends ImageView {
	public static class Colors {
		public final int color;

		/**
		 * Only the main colour; leanback's Colors also takes a bright colour and an icon colour.
		 */
		public Colors(int color) {
			this.color = color;
		}
	}

	public SearchOrbView(Context context) {
		this(context, null);
	}

	public SearchOrbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setClickable(true);
		setImageResource(android.R.drawable.ic_menu_search);
	}

	public void setOrbColors(Colors colors) {
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(colors.color);
		setBackground(background);
	}

	public void setOrbIcon(Drawable icon) {
		setImageDrawable(icon);
	}

	public void setOnOrbClickedListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
