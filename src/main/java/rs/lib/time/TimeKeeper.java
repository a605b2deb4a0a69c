/*
 * A single static slot for a RuntimeException, null until code stores one.
 */
package rs.lib.time;

/**
 * Holds an error of the clock found at start-up, thrown later on the main screen.
 */
public class TimeKeeper {
    public static RuntimeException error;
}
