// Stand-in for tour.guide (not served): a plain mask over the activity that points at a target view; a touch dismisses it.
package tour.guide.view.showcase;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShowcaseView extends FrameLayout {
	public static class Builder {
		private final Activity activity;
		private View target;
		private int maskColor = 0x99000000;
		private boolean dismissOnTouch = true;
		private boolean targetTouchable;
		private ShowcaseListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTarget(View target) {
			this.target = target;
			return this;
		}

		public Builder setMaskColor(int color) {
			maskColor = color;
			return this;
		}

		public Builder setDismissOnTouch(boolean dismiss) {
			dismissOnTouch = dismiss;
			return this;
		}

		public Builder setTargetTouchable(boolean touchable) {
			targetTouchable = touchable;
			return this;
		}

		public Builder setListener(ShowcaseListener listener) {
			this.listener = listener;
			return this;
		}

		public ShowcaseView build() {
			ShowcaseView view = new ShowcaseView(activity);
			view.target = target;
			view.dismissOnTouch = dismissOnTouch;
			view.targetTouchable = targetTouchable;
			view.listener = listener;
			view.setBackgroundColor(maskColor);
			return view;
		}
	}

	View target;
	boolean dismissOnTouch;
	boolean targetTouchable;
	ShowcaseListener listener;

	ShowcaseView(Activity activity) {
		super(activity);
		setClickable(true);
	}

	public void show(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (listener != null) {
			listener.onShowcaseDisplayed(this);
		}
	}

	public void hide() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		parent.removeView(this);
		if (listener != null) {
			listener.onShowcaseDismissed(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (targetTouchable && target != null && isOverTarget(event)) {
			hide();
			target.performClick();
			return true;
		}
		if (dismissOnTouch) {
			hide();
		}
		return true;
	}

	private boolean isOverTarget(MotionEvent event) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = event.getRawX();
		float y = event.getRawY();
		return x >= at[0] && x < at[0] + target.getWidth() && y >= at[1] && y < at[1] + target.getHeight();
	}
}
