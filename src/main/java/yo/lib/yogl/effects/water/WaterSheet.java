/*
 * Keeps one coloured quad sized to the box, copying its width and height onto the quad on each
 * validation.
 */
package yo.lib.yogl.effects.water;

import app.display.Quad;
import app.ui.box.LayoutBox;

public class WaterSheet extends LayoutBox {
	public Quad getQuad () {
		return myQuad;
	}
	
	public WaterSheet () {
		myQuad = new Quad();
		myQuad.setColor(0x7DA8);
		myQuad.name = "body_mc";
		addChild(myQuad);
	}
	
	@Override
	protected void doValidate () {
		myQuad.setWidth(getWidth());
		myQuad.setHeight(getHeight());
	}
	
	private Quad myQuad;
}
