/*
 * Rotates the pump's wheel on each ticker event by windAngle times the elapsed seconds; for
 * example, 0.157 per second over a 16 ms tick adds about 0.0025.
 */
package app.landscape.scenery;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WaterPumpTickListener implements EventListener {
    
    final WaterPumpPart owner;
    
    WaterPumpTickListener(WaterPumpPart owner) {
        this.owner = owner;
    }
    
    @Override
    public void onEvent(Event event) {
        // turn the wheel by the wind-driven speed over the elapsed time
        float dt = owner.stageModel.ticker.deltaMs / 1000F;
        float angle = owner.windAngle * dt;
        
        owner.wheelNode.setRotation(owner.wheelNode.getRotation() + angle);
        
    }
}
