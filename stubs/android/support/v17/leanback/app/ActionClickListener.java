// Stand-in for the leanback library (android.support.v17.leanback, not served): a click on a guided action's view.
package android.support.v17.leanback.app;

import android.support.v17.leanback.widget.GuidedAction;
import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final GuidedStepFragment fragment;
	final GuidedAction action;

	ActionClickListener(GuidedStepFragment fragment, GuidedAction action) {
		this.fragment = fragment;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		fragment.performClick(action);
	}
}
