/*
 * Dialog guide for new landscapes. doInit turns on autoLaunch for a notification or a forced
 * request. onLaunch builds a message, an optional "Don't show again" box and an Open button, then
 * shows the dialog. In notification mode the box is left out and a cancel simply cancels the
 * guide; otherwise the box-aware listeners handle open, cancel and dismiss.
 */
package yo.activity.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.RsLocale;
import yo.host.storage.SettingsPrefs;

/**
 * Tells about new landscapes for Home and offers to open them. Shown after the usual wait, or at
 * once for a pending notification (then without "Don't show again").
 */
public class LandscapeGuide extends LandscapesGuideBase {
    /** A notification asked for it: shown at once. */
    public boolean showImmediately;
    AlertDialog dialog;

    public LandscapeGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void doInit() {
        super.doInit();
        // Reads showImmediately and forced here, inside start, so both must be set before the
        // guide starts.
        autoLaunch = showImmediately || forced;
    }

    @Override
    protected void onLaunch() {
        // The stored opt-out suppresses the dialog only when no notification asked for it.
        if (!SettingsPrefs.getBoolean("new_landscapes_notification", true) && !showImmediately) {
            cancel();
            return;
        }
        LinearLayout view = new LinearLayout(getActivity().getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getActivity().getActivity());
        message.setText(RsLocale.translate("New landscapes available"));
        view.addView(message);
        CheckBox box = new CheckBox(getActivity().getActivity());
        box.setText(RsLocale.translate("Don't show again"));
        Button open = new Button(getActivity().getActivity());
        open.setText(RsLocale.translate("Open"));
        // Open is a plain Button inside the view, not a dialog button, so each click listener is
        // handed the dialog.
        dialog = new AlertDialog.Builder(getActivity().getActivity()).setView(view).setCancelable(true).create();
        if (showImmediately) {
            open.setOnClickListener(new ActionDialogClickListener(this, dialog));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    LandscapeGuide.this.cancel();
                }
            });
        } else {
            // The box is added only on this path, so dialogs started by a notification never offer
            // the opt-out.
            view.addView(box);
            open.setOnClickListener(new CheckedConfirmClickListener(this, box, dialog));
            dialog.setOnCancelListener(new CheckedCancelListener(this, box));
            dialog.setOnDismissListener(new CheckedDismissListener(this, box));
        }
        view.addView(open);
        dialog.show();
    }

    @Override
    public void confirm() {
        // Opens the organizer with no extra parameters, then ends the guide.
        getActivity().openLandscapeOrganizer(null);
        show();
    }

    @Override
    protected void doFinish2() {
        super.doFinish2();
        // Saving the opt-out at finish covers every way the guide can end.
        if (dontShowAgain) {
            SettingsPrefs.setBoolean("new_landscapes_notification", false);
        }
        // Finish can also come from a cancel or a dispose outside the dialog, so a dialog still on
        // screen is closed and the reference dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
