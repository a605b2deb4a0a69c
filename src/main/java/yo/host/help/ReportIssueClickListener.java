package yo.host.help;

import android.view.View;

import app.runtime.App;

/**
 * Logs the event, closes help, then opens the host's feedback controller.
 */
class ReportIssueClickListener implements View.OnClickListener {
    final HelpController controller;

    ReportIssueClickListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().analytics.logEvent("report_issue", null);
        this.controller.close();
        this.controller.host.getFeedbackController().open();
    }
}
