/*
 * Display container whose only child is the textured quad passed in, exposed again through
 * getBody.
 */
package yo.lib.yogl.stage.sky.lightening;

import app.display.DisplayContainer;
import app.display.TexturedQuad;

public class Lightening extends DisplayContainer {

	private TexturedQuad myBody;

	public Lightening(TexturedQuad quad) {
		myBody = quad;
		addChild(myBody);
	}
	
	public TexturedQuad getBody() {
		return myBody;
	}

}
