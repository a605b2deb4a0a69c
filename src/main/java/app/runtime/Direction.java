/*
 * Integer constants for the two walk directions, with helpers for mapping a stored value, getting
 * a sign or reversing; each helper treats every value but RIGHT as LEFT.
 */
package app.runtime;

/**
 * Direction of a walk along the x axis: LEFT or RIGHT.
 */
public class Direction {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * The direction of a stored value: RIGHT for 2, LEFT otherwise.
     */
    public static int fromValue(int value) {
        return value == RIGHT ? RIGHT : LEFT;
    }

    /**
     * -1 for LEFT, 1 for RIGHT.
     */
    public static int sign(int direction) {
        return direction == RIGHT ? 1 : -1;
    }

    /**
     * Any value other than RIGHT, 0 included, turns into RIGHT.
     */
    public static int reverse(int direction) {
        return direction == RIGHT ? LEFT : RIGHT;
    }
}
