/*
 * Re-signals any event it receives as a start event of the given helper, ignoring the event's
 * contents.
 */
package app.ui.animation;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForwardEventListener implements EventListener {
   final AnimationHelper helper;
   ForwardEventListener(AnimationHelper helper) {
     this.helper = helper;
   }

   @Override
   public void onEvent(Event event) {
      helper.startEvents.dispatch(null);
   }
  }
