/*
 * Declares an empty package-private class with no fields or methods.
 */
package yo.host.ui.options;

class PlaceholderHolder {
}
