/*
 * Frames the panel's selected tile by copying its position and size; update must be called again
 * when the selection changes.
 */
package yo.lib.yogl.ui.forecastPanel;

import app.display.Quad;

/**
 * A debug outline around the selected day tile of the forecast panel.
 */
public class DayOutline extends Quad {
	private final ForecastPanel myPanel;

	public DayOutline(ForecastPanel panel) {
		myPanel = panel;
		name = "dayOutline";
		setAlpha(0.3f);
	}

	public void update() {
		DayTile tile = myPanel.getSelectedTile();
		// Hidden while no tile is selected.
		setVisible(tile != null);
		if (tile == null) return;
		setX(tile.getX());
		setY(tile.getY());
		setSize(tile.getWidth(), tile.getHeight());
	}
}
