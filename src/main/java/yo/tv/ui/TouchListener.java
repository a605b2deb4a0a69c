/*
 * Routes the button's motion events: when the button is interactive, a down, move or up event goes
 * to onTouchBegan, onTouchMove or onTouchEnd; other events are ignored.
 */
package yo.tv.ui;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * forwards touch events to the location button
 */
class TouchListener implements EventListener {
        final LocationButton butt;


        TouchListener(final LocationButton butt) {
            this.butt = butt;
        }


        @Override
        public void onEvent(Event event) {
            TouchInputEvent e = (TouchInputEvent)event;
            if(!butt.isInteractive()) return;

            if(e.isDown()) butt.onTouchBegan(e);
            else if(e.isMove()) butt.onTouchMove(e);
            else if(e.isUp()) butt.onTouchEnd(e);
        }

    }
