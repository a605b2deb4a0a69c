/*
 * Empty package-private class with no fields or methods.
 */
package app.notify.color;

class Placeholder {
}
