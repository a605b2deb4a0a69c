/*
 * Marker interface that adds nothing beyond LayoutBase.
 */
package app.ui.slider.layout;

public interface Layout extends LayoutBase {
}
