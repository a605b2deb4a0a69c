/*
 * Declares an empty package-private class with no fields or methods.
 */
package yo.wallpaper;

class UnusedHolder {
}
