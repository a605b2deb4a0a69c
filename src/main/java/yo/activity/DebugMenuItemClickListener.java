/*
 * Handles taps in the debug dialog's list by reading the tapped entry's value string and running
 * the matching action. Log dumps are posted to the dialog's thread controller instead of running
 * inside the click. The server and cache entries also dismiss the dialog.
 */
package yo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import app.runtime.AppLog;
import yo.host.widget.EntryArrayAdapter.Entry;

class DebugMenuItemClickListener implements AdapterView.OnItemClickListener{
	final DebugDialog dialog;
	final ListView listView;

	DebugMenuItemClickListener(DebugDialog dialog, ListView listView) {
		this.dialog = dialog;
		this.listView = listView;
	}

	private void dumpMemory() {
		System.gc();
		AppLog.debug(AppLog.memoryInfo());
	}

	private void dumpOptions() {
		// The options text is logged later, on the dialog's controller thread.
		this.dialog.threadController.post(new DumpOptionsTask(this));
	}

	private void dumpSpriteTree() {
		this.dialog.threadController.post(new LogRunnable(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry's value, not its position, picks the action, and an unknown value does
		// nothing.
		String option = ((Entry) this.listView.getAdapter().getItem(position)).value;
		if (option.equals("server")) {
			this.dialog.showServerDialog();
			this.dialog.alertDialog.dismiss();
		}

		// These checks sit outside the else chain, but the values all differ, so one tap runs at
		// most one action.
		if (option.equals("timeSwipeTutorial")) {
			this.dialog.threadController.post(new TimeSwipeTutorialTask(this));
		}

		if (option.equals("dumpSpriteTree")) {
			dumpSpriteTree();
		} else {
			if (option.equals("dumpMemory")) {
				dumpMemory();
			} else {
				if (option.equals("dumpOptions")) {
					dumpOptions();
				} else {
					if (option.equals("gc")) {
						Runtime.getRuntime().gc();
					} else {
						if (option.equals("cleanLandscapeCache")) {
							this.dialog.cleanLandscapeCache();
							this.dialog.alertDialog.dismiss();
						}
					}
				}
			}
		}
	}
}
