/*
 * Holds only a reference to its owning controller and has no behaviour.
 */
package app;

/**
 * The main screen's native UI part, made on first use.
 */
public class UiController {
    final MainAppController owner;

    UiController(MainAppController owner) {
        this.owner = owner;
    }
}
