/*
 * Stacks a full-size film quad, a rain layer and a snow layer over the stage, in that child order,
 * and sizes them to this box on each layout. The film is resized only while it is visible.
 */
package yo.lib.yogl.stage.cover;

import app.display.Quad;

import yo.lib.yogl.stage.StagePartBox;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.cover.rain.RainBox;
import yo.lib.yogl.stage.cover.snow.SnowBox;

public class CoverBox extends StagePartBox {
	public Quad film = new Quad();
	public SnowBox snowBox;
	public RainBox rainBox;
	
	public CoverBox(YoStage stage) {
		super(stage);
		
		film.setVisible(false);
		addChild(film);
		
		rainBox = new RainBox(stage);
		addChild(rainBox);
		snowBox = new SnowBox(stage);
		addChild(snowBox);
	}
	
	@Override
	protected void doDispose() {
		rainBox = null;
		snowBox = null;
	}
	
	@Override
	protected void doLayout() {
		if (film.isVisible()) {
			film.setSize(getWidth(), getHeight());
		}
		snowBox.setSize(getWidth(), getHeight());
		rainBox.setSize(getWidth(), getHeight());
	}
}
