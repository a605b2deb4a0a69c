// Stand-in for the leanback library (android.support.v17.leanback, not served): a settings step: guidance on the left, a list of actions on the right that a click or the D-pad
// moves through; clicking an action of a check set checks it and unchecks the others.
package android.support.v17.leanback.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepFragment extends Fragment {
	static final String TAG = "leanBackGuidedStepFragment";

	private List<GuidedAction> actions = new ArrayList<>();
	private LinearLayout actionsView;
	private int containerId = android.R.id.content;

	public static int add(FragmentManager fragmentManager, GuidedStepFragment fragment) {
		GuidedStepFragment current = getCurrentGuidedStepFragment(fragmentManager);
		if (current != null) {
			fragment.containerId = current.containerId;
		}
		return fragmentManager.beginTransaction().addToBackStack(null).replace(fragment.containerId, fragment, TAG).commit();
	}

	public static int addAsRoot(Activity activity, GuidedStepFragment fragment, int id) {
		fragment.containerId = id;
		// An existing step is simply replaced here. Leanback's addAsRoot logs a warning and
		// returns -1, adding nothing, when a guided step fragment is already present.
		return activity.getFragmentManager().beginTransaction().replace(id, fragment, TAG).commit();
	}

	public static GuidedStepFragment getCurrentGuidedStepFragment(FragmentManager fm) {
		Fragment fragment = fm.findFragmentByTag(TAG);
		return fragment instanceof GuidedStepFragment ? (GuidedStepFragment) fragment : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<GuidedAction> list = new ArrayList<>();
		onCreateActions(list, savedInstanceState);
		actions = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.HORIZONTAL);
		View guidance = onCreateGuidanceStylist().onCreateView(inflater, root, onCreateGuidance(savedInstanceState));
		root.addView(guidance, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		actionsView = new LinearLayout(inflater.getContext());
		actionsView.setOrientation(LinearLayout.VERTICAL);
		root.addView(actionsView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		bindActions();
		return root;
	}

	@Override
	public void onDestroyView() {
		for (GuidedAction action : actions) {
			action.bindView(null);
		}
		actionsView = null;
		super.onDestroyView();
	}

	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
	}

	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		return new GuidanceStylist.Guidance("", "", "", null);
	}

	public GuidanceStylist onCreateGuidanceStylist() {
		return new GuidanceStylist();
	}

	public void onGuidedActionClicked(GuidedAction action) {
	}

	public List<GuidedAction> getActions() {
		return actions;
	}

	public void setActions(List<GuidedAction> actions) {
		this.actions = new ArrayList<>(actions);
		bindActions();
	}

	/** The action's place in the list, or -1. */
	public int findActionPositionById(long id) {
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private void bindActions() {
		if (actionsView == null) {
			return;
		}
		actionsView.removeAllViews();
		for (GuidedAction action : actions) {
			TextView view = new TextView(actionsView.getContext());
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new ActionClickListener(this, action));
			action.bindView(view);
			actionsView.addView(view);
		}
		if (actionsView.getChildCount() > 0) {
			actionsView.getChildAt(0).requestFocus();
		}
	}

	void performClick(GuidedAction action) {
		if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET) {
			for (GuidedAction other : actions) {
				if (other.getCheckSetId() == action.getCheckSetId()) {
					other.setChecked(other == action);
				}
			}
		}
		onGuidedActionClicked(action);
	}
}
