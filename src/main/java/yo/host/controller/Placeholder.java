/*
 * Empty package-private class with no members or behaviour.
 */
package yo.host.controller;

class Placeholder {

}
