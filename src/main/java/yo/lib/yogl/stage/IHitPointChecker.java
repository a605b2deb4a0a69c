package yo.lib.yogl.stage;

/**
 * Simply check that the point is hit or no
 */
public interface IHitPointChecker {
  /**
   * Returns true when the point (x, y) hits the object.
   */
  boolean hitTestPoint(float x, float y);
}
