// Stand-in for the leanback library (android.support.v17.leanback, not served): one choice of a guided step: id, title, description, icon, and a check mark within its check set.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class GuidedAction {
	public static final int NO_CHECK_SET = 0;

	public static class Builder {
		private final GuidedAction action = new GuidedAction();

		public Builder() {
		}

		public Builder(Context context) {
		}

		public Builder id(long id) {
			action.id = id;
			return this;
		}

		public Builder title(CharSequence title) {
			action.title = title;
			return this;
		}

		public Builder description(CharSequence description) {
			action.description = description;
			return this;
		}

		public Builder checkSetId(int checkSetId) {
			action.checkSetId = checkSetId;
			return this;
		}

		public Builder checked(boolean checked) {
			action.checked = checked;
			return this;
		}

		public GuidedAction build() {
			// Returns the builder's single action, so a second build gives the same object.
			// Leanback's build makes a new action each time.
			return action;
		}
	}

	long id;
	CharSequence title;
	CharSequence description;
	Drawable icon;
	int checkSetId = NO_CHECK_SET;
	boolean checked;
	/** The view showing this action, while one is bound. */
	TextView view;

	public long getId() {
		return id;
	}

	public CharSequence getTitle() {
		return title;
	}

	public CharSequence getDescription() {
		return description;
	}

	public void setDescription(CharSequence description) {
		this.description = description;
		refresh();
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		refresh();
	}

	public int getCheckSetId() {
		return checkSetId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		refresh();
	}

	/** Shows this action in the view (null: no view shows it any more). */
	public void bindView(TextView view) {
		this.view = view;
		refresh();
	}

	void refresh() {
		if (view == null) {
			return;
		}
		String mark = checkSetId == NO_CHECK_SET ? "" : (checked ? "(*) " : "( ) ");
		view.setText(mark + title + (description == null || description.length() == 0 ? "" : "\n" + description));
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
