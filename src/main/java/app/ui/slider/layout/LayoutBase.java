/*
 * Marker interface that adds nothing beyond LayoutAlgorithm's arrange.
 */
package app.ui.slider.layout;

public interface LayoutBase extends LayoutAlgorithm {
}
