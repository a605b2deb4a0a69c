/*
 * Adds nothing to GLSurfaceView but its two standard constructors, so it can be made in code or
 * inflated from layout XML.
 */
package rs.lib.gl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL surface view the stage draws into; GL-thread work is queued to it with queueEvent.
 */
public class GlView extends GLSurfaceView {

	public GlView(Context context) {
		super(context);
	}

	public GlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
