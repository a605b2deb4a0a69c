/*
 * Event that carries one arbitrary value in a public field beside its type.
 */
package app.runtime.event;

public class ValueEvent extends Event {
    public Object value;

    public ValueEvent(String type, Object value) {
        super(type);
        this.value = value;
    }
}
