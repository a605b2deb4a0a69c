package app.render;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class CreatedEventListener implements EventListener
{
    final EraserSurfaceView owner;
    private boolean created;

    CreatedEventListener(EraserSurfaceView eraserSurfaceView)
    {
        this.owner = eraserSurfaceView;
    }

    @Override
    public void onEvent(Event e)
    {
        // The first frame signal marks the renderer ready and dispatches "created" once.
        if (created) return;
        created = true;
        owner.rendererReady = true;
        owner.events.dispatch(new Event("created"));
    }
}
