/*
 * Click handler that toggles a RadarPlayButton, passing the button's own current actionState to
 * toggleState.
 */
package yo.radar.tile.view;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {
    final RadarPlayButton button;

    PlayButtonClickListener(RadarPlayButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        button.toggleState(button.actionState);
    }
}
