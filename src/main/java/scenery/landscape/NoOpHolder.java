/*
 * An empty package-private class with no members or behaviour.
 */
package scenery.landscape;

class NoOpHolder {
	
}
