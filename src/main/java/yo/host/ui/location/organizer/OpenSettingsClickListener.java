package yo.host.ui.location.organizer;

import android.view.View;

import app.ui.SingleFragmentActivity;

class OpenSettingsClickListener implements View.OnClickListener {
    final LocationSearchActivity activity;


    OpenSettingsClickListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This navigates up with null arguments.
        SingleFragmentActivity.navigateUp(this.activity, null);
    }
}
