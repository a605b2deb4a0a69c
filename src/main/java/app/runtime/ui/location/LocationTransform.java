package app.runtime.ui.location;

/**
 * Placement of a walking area in the scene, handed to the actors that walk in it.
 */
public class LocationTransform {
}
