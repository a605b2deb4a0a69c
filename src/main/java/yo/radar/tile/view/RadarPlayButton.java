/*
 * An image button that flips between a play icon and a pause icon. A click listener is installed
 * at construction. toggleState fires the signal matching the state being left and switches the
 * icon to the opposite action. Both signals are cleared when the view is detached from the window.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import app.runtime.event.Signal;
import yo.app.R;

public class RadarPlayButton extends AppCompatImageButton {

    /**
     * Dispatched with a null payload when the user presses play (state 0).
     */
    public Signal playAnimator = new Signal();
    public Signal pauseAnimator = new Signal();


    public RadarPlayButton(Context context) {
        this(context, null, 0);
    }

    public RadarPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOnClickListener(new PlayButtonClickListener(this));
        setActionState(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playAnimator.clear();
        pauseAnimator.clear();
    }

    // 0 = play, 1 = pause
    int actionState = 0;
    public void setActionState(int actionState) {
        this.actionState = actionState;

        // An unknown state returns before setImageResource, so the stored state changes but the
        // old icon stays.
        int drawableResourceId = 0;
        switch( actionState ) {
            case 0: { drawableResourceId = R.drawable.ic_play_circle_outline_white_v; } break;
            case 1: { drawableResourceId = R.drawable.ic_pause_circle_outline_white_v; } break;
            default: return;
        }

        setImageResource(drawableResourceId);
    }

    /**
     * indexClicked is the state shown when clicked: 0 dispatches play and shows pause, 1
     * dispatches pause and shows play, any other value does nothing.
     */
    final void toggleState(int indexClicked) {
        switch (indexClicked) {
            case 0: {
                playAnimator.dispatch(null);
                setActionState(1);
            } break;
            case 1: {
                pauseAnimator.dispatch(null);
                setActionState(0);
            } break;
        }
    }

}
