/*
 * OK button handler for GuideManager's update dialog; it opens the website through the owning
 * fragment and ignores the dialog and the button id.
 */
package yo.activity.guide;

import android.content.DialogInterface;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	final GuideManager guide;
	
	UpdateDialogClickListener(GuideManager guide) {
		this.guide = guide;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		guide.activity.openWebsite();
	}
}
