// Stand-in for the leanback library (android.support.v17.leanback, not served): builds the left-hand guidance panel (title, description, breadcrumb, icon) of a guided step.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuidanceStylist {
	public static class Guidance {
		private final String title;
		private final String description;
		private final String breadcrumb;
		private final Drawable icon;

		public Guidance(String title, String description, String breadcrumb, Drawable icon) {
			this.title = title;
			this.description = description;
			this.breadcrumb = breadcrumb;
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getBreadcrumb() {
			return breadcrumb;
		}

		public Drawable getIconDrawable() {
			return icon;
		}
	}

	/**
	 * The layout's views with ids android:title, android:summary, android:text2 (breadcrumb) and
	 * android:icon get the guidance; with no layout a plain column of them is made.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
		int layoutId = onProvideLayoutId();
		View root;
		if (layoutId != 0) {
			root = inflater.inflate(layoutId, container, false);
		} else {
			LinearLayout column = new LinearLayout(inflater.getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			addView(column, new TextView(inflater.getContext()), android.R.id.text2);
			addView(column, new TextView(inflater.getContext()), android.R.id.title);
			addView(column, new TextView(inflater.getContext()), android.R.id.summary);
			addView(column, new ImageView(inflater.getContext()), android.R.id.icon);
			root = column;
		}
		setText(root, android.R.id.title, guidance.getTitle());
		setText(root, android.R.id.summary, guidance.getDescription());
		setText(root, android.R.id.text2, guidance.getBreadcrumb());
		View icon = root.findViewById(android.R.id.icon);
		if (icon instanceof ImageView) {
			((ImageView) icon).setImageDrawable(guidance.getIconDrawable());
		}
		return root;
	}

	public int onProvideLayoutId() {
		// Zero here, so onCreateView builds its own plain column. Leanback returns its own
		// guidance layout instead.
		return 0;
	}

	private static void addView(LinearLayout column, View view, int id) {
		view.setId(id);
		column.addView(view);
	}

	private static void setText(View root, int id, String text) {
		View view = root.findViewById(id);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}
}
