/*
 * Dialog click that opens the landscape organizer with no parameters. It ignores which button was
 * clicked and does not end the guide.
 */
package yo.activity.guide;

import android.content.DialogInterface;

/**
 * Opens the landscapes from a guide's dialog.
 */
class OrganizerOpenListener implements DialogInterface.OnClickListener {
    final Guide guide;

    OrganizerOpenListener(Guide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        guide.getActivity().openLandscapeOrganizer(null);
    }
}
