/*
 * One method that returns an Object, with no fixed type and no rule on whether each call makes a
 * new one.
 */
package rs.lib.util;

/**
 * Makes an object on demand.
 */
public interface Producer {
	Object run();
}
