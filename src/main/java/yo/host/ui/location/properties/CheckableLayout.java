/*
 * A FrameLayout that implements Checkable by storing a boolean and repainting its background on
 * each change: a fixed opaque color when checked, transparent when not. setChecked and toggle both
 * update the flag before recoloring, so isChecked always matches the color shown.
 */
package yo.host.ui.location.properties;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableLayout extends FrameLayout implements Checkable {
	private boolean checked = false;

	public CheckableLayout(@NonNull Context context) {
		this(context, null);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors chain here, passing null attributes and a default style of 0.
	 */
	public CheckableLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void applyCheckedColor(boolean checked) {
		if (checked) {
			setBackgroundColor(0xFFB7D1DB);
		}
		else {
			setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		applyCheckedColor(checked);
	}

	@Override
	public void toggle() {
		this.checked = !checked;
		applyCheckedColor(checked);
	}
}
