/*
 * Holds the shared string key "action" as a mutable static field.
 */
package app.runtime;

public class ActionKeys {
    public static String ACTION = "action";
}
