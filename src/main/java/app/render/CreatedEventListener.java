package app.render;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class CreatedEventListener implements EventListener
{
    final EraserSurfaceView owner;

    CreatedEventListener(EraserSurfaceView eraserSurfaceView)
    {
        this.owner = eraserSurfaceView;
    }

    @Override
    public void onEvent(Event e)
    {
        // Each frame signal marks the renderer ready and re-dispatches "created", so listeners may
        // see "created" many times.
        owner.rendererReady = true;
        owner.events.dispatch(new Event("created"));
    }
}
