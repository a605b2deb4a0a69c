/*
 * On a load error event, switches the fragment to stage 1 and shows a long toast with the
 * translated "Error" text in the fragment's activity.
 */
package yo.radar;

import android.widget.Toast;

import app.locale.RsLocale;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LoadErrorListener implements EventListener {
    private final RadarFragment fragment;

    LoadErrorListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.showStage(1);
        Toast.makeText(fragment.getActivity(), RsLocale.translate("Error"), Toast.LENGTH_LONG).show();
    }
}
