package app.runtime.event;

/**
 * Event without a type.
 * 
 */
public class UntypedEvent extends Event {
    /**
     * Type is null, so EventDispatcher looks it up under the null key.
     */
    protected UntypedEvent() {
        super(null);
    }

}
