/*
 * A callback with no arguments that computes and returns one float value.
 */
package app.audio;

public interface FloatTask {
    float run();
}
