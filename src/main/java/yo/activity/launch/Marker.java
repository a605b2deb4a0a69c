/*
 * Empty type with no members; Intents.findMarker is declared to return it.
 */
package yo.activity.launch;

public class Marker {
}
