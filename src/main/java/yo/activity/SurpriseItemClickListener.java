/*
 * Handles picks in the surprise menu. The tapped entry's value selects one special event, which is
 * posted to the GL thread as its own runnable. The dialog is dismissed after every pick, and any
 * non-null value, known or not, logs a "menu_surprise" analytics event.
 */
package yo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.MainAppController;
import app.runtime.ActionKeys;
import app.runtime.App;
import yo.host.widget.EntryArrayAdapter;

class SurpriseItemClickListener implements AdapterView.OnItemClickListener {
    final MainAppController hostModel;
    final ListView list;
    final ObserverPanel host;

    SurpriseItemClickListener(ObserverPanel host, ListView list) {
        this.host = host;
        this.list = list;
        // The controller is fetched once here and reached by the three event runnables through
        // their owner field.
        this.hostModel = host.fragment.getGlController();
    }

    private void playFiesta() {
        host.glThread.post(new FiestaEventRunnable(this));
    }

    private void playFootball() {
        host.glThread.post(new FootballEventRunnable(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry value skips the analytics call and matches no event.
        String event = ((EntryArrayAdapter.Entry) list.getAdapter().getItem(position)).value;
        if (event != null) {
            Bundle options = new Bundle();
            options.putString("name", "menu_surprise");
            App.getInstance().analytics.logEvent(ActionKeys.ACTION, options);
        }
        if ("amelie".equals(event)) {
            playAmelie();
        } else if ("football".equals(event)) {
            playFootball();
        } else if ("fiesta".equals(event)) {
            playFiesta();
        }
        // Dismissal also happens for values that match no event.
        host.dialog.dismiss();
    }

    private void playAmelie() {
        host.glThread.post(new AmelieEventRunnable(this));
    }
}
