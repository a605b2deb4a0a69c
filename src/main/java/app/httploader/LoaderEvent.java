/*
 * Event that carries loader progress or failure: the byte-count constructor serves progress events
 * and the error constructor serves failure events, while fields not set by the chosen constructor
 * stay 0 or null.
 */
package app.httploader;

import app.runtime.LoaderError;
import app.runtime.event.Event;

public class LoaderEvent extends Event {
    private int bytesTotal;
    private int bytesLoaded;
    private LoaderError error;

    public LoaderEvent(String type) {
        super(type);
    }

    public LoaderEvent(String type, int bytesLoaded, int bytesTotal) {
        super(type);
        this.bytesLoaded = bytesLoaded;
        this.bytesTotal = bytesTotal;
    }

    public LoaderEvent(String type, LoaderError error) {
        super(type);
        this.error = error;
    }

    public LoaderError getError() {
        return error;
    }

    public int getBytesLoaded() {
        return bytesLoaded;
    }

    public int getBytesTotal() {
        return bytesTotal;
    }
}
