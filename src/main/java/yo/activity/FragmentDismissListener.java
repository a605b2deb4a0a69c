/*
 * Finishes the fragment's host activity whenever the dialog this listens to is dismissed.
 */
package yo.activity;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnDismissListener{

	final MainFragment fragment;

	FragmentDismissListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.fragment.getActivity().finish();
	}
}
