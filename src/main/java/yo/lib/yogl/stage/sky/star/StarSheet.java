/*
 * Renders a field of blinking stars as textured quads with one GLES 2.0 shader program. Star
 * geometry is generated on the CPU at random positions and appended to direct vertex and index
 * buffers. Growing the height only adds stars for the new rows, while a width or texture change
 * drops everything and regenerates. Regeneration is deferred through a DeferredFunction and
 * skipped while disabled or hidden, so setters only mark the sheet dirty. doInit compiles the
 * program and must run before doRender, which sets a time uniform so the vertex shader can compute
 * each star's blink from its per-vertex phase, period and alpha.
 */
package yo.lib.yogl.stage.sky.star;

import android.opengl.GLES20;

import app.display.BaseTexture;
import app.display.ShaderCompiler;
import app.display.TexturedNode;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.thread.DeferredFunction;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class StarSheet extends TexturedNode {

public boolean play = false;

/**
 * Floats per vertex: x, y, u, v, start phase, period in ms and alpha.
 */
private static final int VERTEX_LENGTH = 7;
private static final int QUAD_VERTEX_COUNT = 4;
private static final int INDEX_COUNT_PER_QUAD = 3 * 2;

/**
 * t is the star's position within its own period. During the first 1000 ms of each period, alpha
 * dips linearly from full to zero and back, then stays at the star alpha. With period 20000,
 * tBlink is 0.05, and at t = 0.025 alpha is 0.
 */
private final static String mySourceVS = 
		"uniform float uTime;" + 
		"uniform float uBlinkPeriod;" + 
		"uniform float uAlpha;" + 
		"attribute vec2 aVertexPosition;" +
		"attribute vec2 aTexCoord;" +
		"attribute float aParticleStartPhase;" +
		"attribute float aParticlePeriod;" +
		"attribute float aParticleAlpha;" +
		"uniform mat4 uMVMatrix;" +
		"varying vec2 vTexCoord;" +
		"varying float vAlpha;" +
		"float particleTime;" + 
		"float t;" +
		"float tBlink;" +
		"void main(void) {" + 
		"gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);" +
		"vTexCoord = aTexCoord;" +
		"particleTime = uTime - aParticleStartPhase;" +
		"t = fract(particleTime / aParticlePeriod);" +
		"tBlink = uBlinkPeriod / aParticlePeriod;" +
		"vAlpha = 2.0 * abs(t / tBlink - 0.5) * aParticleAlpha * uAlpha;" +
		"if (t >= tBlink) vAlpha = aParticleAlpha * uAlpha;" +
		"}";

/**
 * Samples the star texture and scales its alpha by the per-star blink alpha.
 */
private final static String mySourceFS = 
		"precision mediump float;" +
		"varying vec2 vTexCoord;" +
		"varying float vAlpha;" +
		"uniform sampler2D uTexture;" +
		"void main(void) {" +
		"gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(1, 1, 1, vAlpha);" +
		"}";

private int myMatrixUniform;
private int myShader;
private int myVertexPositionId;
private int myTexCoordId;

private int myConstantTimeUniform;
private int myConstantBlinkPeriodUniform;
private int myConstantAlphaUniform;
private int myParticleStartPhaseId;
private int myParticlePeriodId;
private int myParticleAlphaId;

/**
 * Size in pixels; when myHeight grows past myFilledHeight, only the new strip is filled.
 */
private int myWidth;
private int myHeight;
private float myDpiScale = 1;
private float myDensity = 1;
private boolean myIsEnabled = true;

// Star texture
private BaseTexture myTexture;

/**
 * Overall opacity, passed to the shader as uAlpha.
 */
private float myAlpha = 1;

// Position and texture coordinate data
private FloatBuffer myVertexBuffer;

// Index buffer
private ShortBuffer myIndexBuffer;

// Number of pixels that we have already processed in the form
// myWidth * myFilledHeight
private int myFilledHeight = 0;

private final Runnable validate = new Runnable() {

@Override
public void run() {
	// Regeneration waits until the sheet is enabled and visible. setEnabled and setVisible(true)
	// defer it again, and myFilledHeight has not advanced, so the skipped rows are filled then.
	if (!myIsEnabled) return;
	if (!isVisible()) return;
    updateVertices();
}
};

private DeferredFunction myValidateAction;

public StarSheet() {
	myValidateAction = new DeferredFunction(validate, "StarSheet");
	// 560 dpi gives scale 1; 280 dpi gives 0.5 and so four times as many stars per pixel area.
	myDpiScale = DeviceConfig.densityDpi / 560f;
}

/**
 * The attribute and uniform locations cached here are used by every doRender, so this must run
 * first.
 */
private void createProgramAndUpload() {
	int vs = ShaderCompiler.compileShader(mySourceVS, GLES20.GL_VERTEX_SHADER);
	int fs = ShaderCompiler.compileShader(mySourceFS, GLES20.GL_FRAGMENT_SHADER);

	myShader = GLES20.glCreateProgram();
	GLES20.glAttachShader(myShader, vs);
	GLES20.glAttachShader(myShader, fs);
	GLES20.glLinkProgram(myShader);
	GLES20.glUseProgram(myShader);
	myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
	myTexCoordId = GLES20.glGetAttribLocation(myShader, "aTexCoord");
	myParticleStartPhaseId = GLES20.glGetAttribLocation(myShader, "aParticleStartPhase");
	myParticlePeriodId = GLES20.glGetAttribLocation(myShader, "aParticlePeriod");
	myParticleAlphaId = GLES20.glGetAttribLocation(myShader, "aParticleAlpha");

	myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
	myConstantTimeUniform = GLES20.glGetUniformLocation(myShader, "uTime");
	myConstantBlinkPeriodUniform = GLES20.glGetUniformLocation(myShader, "uBlinkPeriod");
	myConstantAlphaUniform = GLES20.glGetUniformLocation(myShader, "uAlpha");
}

@Override
protected void doDispose() {
	AppLog.debug("StarSheet.doDispose()");
	myValidateAction.dispose();
	myValidateAction = null;
	myTexture = null;
	super.doDispose();
}

@Override
public void doInit() {
	createProgramAndUpload();
	invalidate();
}

@Override
public void doRender(float[] matrix) {
    if (myVertexBuffer == null) return;
    if (myIndexBuffer == null) return;

    // Nothing is drawn until both buffers exist and the texture binds to unit 1.
    if (!bindBaseTexture(myTexture, 1)) return;

    GLES20.glUseProgram(myShader);

    GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);

    GLES20.glEnable(GLES20.GL_BLEND);
    // Alpha blending lets the texture edges and dim stars blend over the sky behind them.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    GLES20.glEnableVertexAttribArray(myVertexPositionId);
    GLES20.glEnableVertexAttribArray(myTexCoordId);
    GLES20.glEnableVertexAttribArray(myParticleStartPhaseId);
    GLES20.glEnableVertexAttribArray(myParticlePeriodId);
    GLES20.glEnableVertexAttribArray(myParticleAlphaId);

    int stride = VERTEX_LENGTH * 4;

    // Time is scaled by AppLog.timeScale and wrapped to one hour, which keeps the float uniform
    // small enough to stay precise in the shader.
    long millis = (long)((double)System.currentTimeMillis() / AppLog.timeScale);
    millis = millis % (60 * 60 * 1000);
    GLES20.glUniform1f(myConstantTimeUniform, millis);
    // Every star blinks for 1000 ms of its period, the same unit as uTime and the per-star
    // periods.
    GLES20.glUniform1f(myConstantBlinkPeriodUniform, 1000);
    GLES20.glUniform1f(myConstantAlphaUniform, myAlpha);

    // Every star appended so far is drawn, in batches of at most 65536 vertices. Short indices
    // wrap every 65536 vertices, so each batch rebases the vertex pointers to its first vertex.
    int batchQuads = 65536 / QUAD_VERTEX_COUNT;
    int quadCount = myIndexBuffer.capacity() / INDEX_COUNT_PER_QUAD;
    // For example, 20000 quads make two batches. The second rebases the attributes to float offset
    // 16384 * 4 * 7 = 458752 and draws 3616 * 6 = 21696 indices starting at index offset 98304.
    for (int q = 0; q < quadCount; q += batchQuads) {
        int base = q * QUAD_VERTEX_COUNT * VERTEX_LENGTH;
        GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, stride, ((Buffer) myVertexBuffer).position(base + 0));
        GLES20.glVertexAttribPointer(myTexCoordId, 2, GLES20.GL_FLOAT, false, stride, ((Buffer) myVertexBuffer).position(base + 2));
        GLES20.glVertexAttribPointer(myParticleStartPhaseId, 1, GLES20.GL_FLOAT, false, stride, ((Buffer) myVertexBuffer).position(base + 4));
        GLES20.glVertexAttribPointer(myParticlePeriodId, 1, GLES20.GL_FLOAT, false, stride, ((Buffer) myVertexBuffer).position(base + 5));
        GLES20.glVertexAttribPointer(myParticleAlphaId, 1, GLES20.GL_FLOAT, false, stride, ((Buffer) myVertexBuffer).position(base + 6));
        int count = Math.min(quadCount - q, batchQuads) * INDEX_COUNT_PER_QUAD;
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, ((Buffer) myIndexBuffer).position(q * INDEX_COUNT_PER_QUAD));
    }
    // Restores the index buffer position that the last batch moved.
    myIndexBuffer.position(0);

    GLES20.glDisableVertexAttribArray(myVertexPositionId);
    GLES20.glDisableVertexAttribArray(myTexCoordId);
    GLES20.glDisableVertexAttribArray(myParticleStartPhaseId);
    GLES20.glDisableVertexAttribArray(myParticlePeriodId);
    GLES20.glDisableVertexAttribArray(myParticleAlphaId);
}

public boolean getEnabled() {
	return myIsEnabled;
}

@Override
public void setAlpha(float v) {
	myAlpha = v;
}

public void setDensity(float v) {
	if (myDensity == v) return;
	myDensity = v;
	invalidate();
}

/**
 * Enabling defers validation again so that stars skipped while disabled get generated.
 */
public void setEnabled(boolean value) {
	if (myIsEnabled == value) return;
	myIsEnabled = value;
	invalidate();
}

/**
 * A width change discards all stars and refills from scratch; a height change alone keeps the
 * existing stars and lets updateVertices fill the difference.
 */
public void setSize(int width, int height) {
	if (myWidth == width && myHeight == height) return;
	if (myWidth != width) {
		myWidth = width;
		totalInvalidate();
	}
	myHeight = height;
	invalidate();
}

/**
 * A new texture also resets all stars.
 */
public void setTexture(BaseTexture value) {
	if (myTexture == value) return;
	myTexture = value;
	totalInvalidate();
}

@Override
public void setVisible(boolean isVisible) {
	if (isVisible() == isVisible) return;
	super.setVisible(isVisible);
	if (isVisible) invalidate();
}

private void invalidate() {
	myValidateAction.defer();
}

// Resets all stars
private void totalInvalidate() {
	// With the buffers cleared, doRender draws nothing until the deferred refill runs.
	myFilledHeight = 0;
	myVertexBuffer = null;
	myIndexBuffer = null;
	invalidate();
}

private void updateVertices() {
	if (myWidth == 0) return;
	// Only the strip between myFilledHeight and myHeight gets new stars. A shrink gives a negative
	// area and is ignored, leaving the existing stars in place.
	int filledHeight = myHeight - myFilledHeight;
	int fillArea = myWidth * filledHeight;
	if (fillArea < 0) return;
	
	// Example at 560 dpi and density 1: width 1080 and 1000 new rows give ceil(1080000 * 0.002) =
	// 2160 stars, and density 0.5 halves that to 1080.
	int starCount = (int)Math.ceil(fillArea * 0.002 * myDensity / (myDpiScale * myDpiScale));

	if (starCount == 0) return;
	
	int si = 0;
	float[] stars = new float[starCount * QUAD_VERTEX_COUNT * VERTEX_LENGTH];
	for (int i = 0; i < starCount; i++, si += VERTEX_LENGTH * QUAD_VERTEX_COUNT) {
		float fx = (int) Math.floor(Math.random() * myWidth);
		// y is negative and runs upward from -myFilledHeight, so each new strip sits above the
		// earlier ones relative to the sheet origin.
		float fy = -myFilledHeight - (int) Math.floor(Math.random() * filledHeight);
		float fr1, fr2, period, ppos, size, alpha;
		fr1 = (float)Math.random();
		fr2 = (float)Math.random();
		period = fr1 * 15 + 15; // alpha animation period must be between 15..30 seconds
		period = (int)((period) * 1000); // convert to milliseconds
		ppos = fr2 * period; // and random phase
		// Quad size in pixels, 0.5 up to about 1.49.
		size = (float)(Math.random() * 0.99f + 0.5f);
		// fr2 also sets the phase, so the 5% of stars whose phase falls in the last 5% of their
		// period get full alpha; the others get 0.3..1.0.
		alpha = fr2 < 0.95f ? (float)(Math.random() * 0.7f + 0.3f) : 1;

		// Top left corner
		int start = si + VERTEX_LENGTH * 0;
		// This layout matches the attribute offsets 0, 2, 4, 5 and 6 used in doRender.
		stars[start + 0] = fx;
		stars[start + 1] = fy;
		stars[start + 2] = 0;
		stars[start + 3] = 0;
		stars[start + 4] = ppos;
		stars[start + 5] = period;
		stars[start + 6] = alpha;

		// Top right corner
		start = si + VERTEX_LENGTH * 1;
		stars[start + 0] = fx + size;
		stars[start + 1] = fy;
		stars[start + 2] = 1;
		stars[start + 3] = 0;
		stars[start + 4] = ppos;
		stars[start + 5] = period;
		stars[start + 6] = alpha;

		// Bottom left corner
		start = si + VERTEX_LENGTH * 2;
		stars[start + 0] = fx;
		stars[start + 1] = fy + size;
		stars[start + 2] = 0;
		stars[start + 3] = 1;
		stars[start + 4] = ppos;
		stars[start + 5] = period;
		stars[start + 6] = alpha;

		// Bottom right corner
		start = si + VERTEX_LENGTH * 3;
		stars[start + 0] = fx + size;
		stars[start + 1] = fy + size;
		stars[start + 2] = 1;
		stars[start + 3] = 1;
		stars[start + 4] = ppos;
		stars[start + 5] = period;
		stars[start + 6] = alpha;
	}

	// creating indices
	short[] indices = new short[starCount * INDEX_COUNT_PER_QUAD];
	// Indices continue after the vertices already stored, so appended quads point at their own
	// vertices. The short casts wrap every 65536 vertices, which matches the batch size in
	// doRender.
	int indexStart = myVertexBuffer != null ? (short)(myVertexBuffer.capacity() / VERTEX_LENGTH) : 0;
	si = 0;
	// Each quad is drawn as two triangles, (0,1,2) and (1,3,2), which share the 1–2 diagonal.
	for (int i = 0; i < starCount; i++, si += INDEX_COUNT_PER_QUAD, indexStart += QUAD_VERTEX_COUNT) {
		indices[si + 0] = (short)(indexStart + 0);
		indices[si + 1] = (short)(indexStart + 1);
		indices[si + 2] = (short)(indexStart + 2);

		indices[si + 3] = (short)(indexStart + 1);
		indices[si + 4] = (short)(indexStart + 3);
		indices[si + 5] = (short)(indexStart + 2);
	}

	// Upload vertices
	ByteOrder order = ByteOrder.nativeOrder();
	if (myVertexBuffer == null) {
		myVertexBuffer = ByteBuffer.allocateDirect(stars.length * 4).order(order).asFloatBuffer();
	}
	else {
		myVertexBuffer.position(0);
		// The old vertices are copied out and placed first in a larger direct buffer, and the new
		// stars are appended after them.
		float[] oldStars = new float[myVertexBuffer.capacity()];
		myVertexBuffer.position(0);
		myVertexBuffer.get(oldStars);
		myVertexBuffer = ByteBuffer.allocateDirect((oldStars.length + stars.length) * 4).order(order).asFloatBuffer();
		myVertexBuffer.position(0);
		myVertexBuffer.put(oldStars);
	}
	myVertexBuffer.put(stars);
	myVertexBuffer.position(0);

	// Upload indices
	if (myIndexBuffer == null) {
		myIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(order).asShortBuffer();
	}
	else {
		myIndexBuffer.position(0);
		short[] oldIndices = new short[myIndexBuffer.capacity()];
		myIndexBuffer.position(0);
		myIndexBuffer.get(oldIndices);
		myIndexBuffer = ByteBuffer.allocateDirect((oldIndices.length + indices.length) * 2).order(order).asShortBuffer();
		myIndexBuffer.position(0);
		myIndexBuffer.put(oldIndices);
	}
	myIndexBuffer.put(indices);
	myIndexBuffer.position(0);
	// This advances only after both buffers hold the new strip, so the next call fills from this
	// height.
	myFilledHeight += filledHeight;
}

}
