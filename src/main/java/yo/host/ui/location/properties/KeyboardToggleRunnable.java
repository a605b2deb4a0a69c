package yo.host.ui.location.properties;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The class shows or hide soft keyboard on view gain or loss of focus
 */
class KeyboardToggleRunnable implements Runnable {
	View view;
	boolean show;
	FocusChangeListener owner;

	KeyboardToggleRunnable(FocusChangeListener owner, boolean show, View view) {
		this.owner = owner;
		this.show = show;
		this.view = view;
	}

	@Override
	public void run() {
		// The context is fetched when the runnable executes, so the fragment must still be
		// attached then; a detached support fragment returns a null context.
		InputMethodManager imm = (InputMethodManager)owner.fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		else {
			// Hiding works through the view's window token rather than the view itself; flag 0
			// adds no extra conditions to the hide.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
