/*
 * Draws a full-size cloud sheet as four stacked horizontal strips, colouring each pixel between a
 * background and a foreground colour by the summed alpha of two scrolling samples of one repeating
 * texture. Size, enable and cover changes schedule the deferred validate task, which rebuilds the
 * vertex array and fresh direct buffers. doRender then advances both BitmapCloudLayer offsets from
 * the clock and passes them to the shader as uLayer0 and uLayer1. A cover gradient switches both
 * shaders to their COVER variant, which blends in a premultiplied per-vertex colour sampled down
 * the strips. doInit needs a current GL context, and validation reads the texture size, so
 * setTexture must come before it.
 */
package yo.lib.yogl.stage.sky.clouds;

import android.opengl.GLES20;

import app.runtime.AppLog;
import app.color.ColorAlpha;
import app.color.ColorMatrix;
import j.a.f.gradient.GradientPoint;
import j.a.f.gradient.GradientUtil;
import app.display.BaseTexture;
import app.display.Point2;
import app.display.ShaderCompiler;
import app.display.TexturedNode;
import app.thread.DeferredFunction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class DoubleBitmapCloudSheet extends TexturedNode {

	/**
	 * The vertex stage ignores the z of aVertexPosition, flips each v coordinate and shifts the
	 * two texture coordinates by the xy of uLayer0 and uLayer1; the COVER blocks are active only
	 * when vsSource() prefixes the define.
	 */
	private static final String vsSource = "attribute vec3 aVertexPosition;attribute vec2 aTexCoord0;attribute vec2 aTexCoord1;\n#ifdef COVER\nattribute vec4 aCover;\n#endif\nuniform mat4 uMVMatrix;\nuniform vec4 uLayer0;uniform vec4 uLayer1;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nvoid main() {\ngl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);vTexCoord0 = vec2(aTexCoord0.x, 1.0 - aTexCoord0.y) + uLayer0.xy;vTexCoord1 = vec2(aTexCoord1.x, 1.0 - aTexCoord1.y) + uLayer1.xy;\n#ifdef COVER\nvCover = aCover;\n#endif\n}";
	/**
	 * Output is uData * w + uBackground, where w is the summed alpha of both samples, in the range
	 * 0..2. With the default vectors uData rgb is 0.8 - 0.5 = 0.3, so w = 0 gives 0.5 and w = 1
	 * gives 0.8. With COVER, both terms are scaled by one minus the cover alpha and the
	 * premultiplied cover is added.
	 */
	private static final String fsSource = "precision mediump float;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nuniform sampler2D uTexture;\nuniform vec4 uData;uniform vec4 uBackground;void main() {\n#ifdef COVER\nvec4 v2 = uData * (1.0 - vCover.w);\nvec4 v3 = uBackground * (1.0 - vCover.w) + vCover;\n#else\nvec4 v2 = uData;\nvec4 v3 = uBackground;\n#endif\nfloat w = texture2D(uTexture, vTexCoord0).w + texture2D(uTexture, vTexCoord1).w;\ngl_FragColor = v2 * w + v3;}";

	private int myWidth;
	private int myHeight;

	private float[] myVertices;
	private short[] myIndices;
	private int myShader;
	private int myVertexPositionId;
	private int myTexCoord0Id;
	private int myTexCoord1Id;
	/**
	 * Stays -1 until a program compiled with COVER has been queried; doRender uses this to detect
	 * a program built before a gradient was set.
	 */
	private int myCoverId = -1;
	private int myMatrixUniform;
	private int myLayer0Uniform;
	private int myLayer1Uniform;
	private int myDataUniform;
	private int myBackgroundUniform;

	private FloatBuffer myVertexBuffer;
	private ShortBuffer myIndexBuffer;

	/**
	 * doRender sends this vector as uBackground and sends foreground minus background as uData.
	 */
	private final float[] myBackgroundVector = new float[]{0.5f, 0.5f, 0.5f, 0.0f};
	private final float[] myForegroundVector = new float[]{0.8f, 0.8f, 0.8f, 0.0f};

	/**
	 * Scales only the alpha difference sent in uData, not the RGB given to setRgbMultiplier.
	 */
	private float myForegroundAlpha = 1;

	private BaseTexture myBaseTexture;

	private boolean myIsPlay = false;
	private boolean myIsEnabled = true;

	private ArrayList<GradientPoint> myCoverGradient;
	/**
	 * False means the cover floats must be refilled at the next validation; setCoverGradient
	 * clears it without scheduling one.
	 */
	private boolean myCoverGradientVerticesValid = true;

	private DeferredFunction myValidateAction;
	private final Runnable validate = new Runnable() {

		public void run() {
			// While the sheet is disabled or hidden, the old buffers are kept untouched.
			if (!myIsEnabled) {
				return;
			}
			if (!DoubleBitmapCloudSheet.this.isVisible()) {
				return;
			}
			totalUpdateVertices();
			if (!myCoverGradientVerticesValid) {
				myCoverGradientVerticesValid = true;
				updateCoverGradientInVertices();
			}
		}
	};

	/**
	 * The last clock value given to the layers; it is repeated while paused, so the clouds stop in
	 * place.
	 */
	private long myPrevMs;

	private BitmapCloudLayer[] myLayers = new BitmapCloudLayer[2];

	/**
	 * setEnabled(false) defers a validation, so cancel must follow it to drop that pending call
	 * before the deferred function is disposed.
	 */
	protected void doDispose() {
		setEnabled(false);
		myValidateAction.cancel();
		myValidateAction.dispose();
		myValidateAction = null;
		myBaseTexture = null;
		super.doDispose();
	}

	private final ColorAlpha myTempAlphaColor;

	/**
	 * Arrays are sized once: 4 quads x 4 vertices x 11 floats = 176 floats, and 4 x 6 = 24
	 * indices; the two layers drift at opposite, unequal speeds.
	 */
	public DoubleBitmapCloudSheet() {
		// 4 vertices per quad
		myVertices = new float[VERTEX_LENGTH * 4 * N_QUADS];
		myIndices = new short[INDEX_COUNT_PER_QUAD * N_QUADS];

		myValidateAction = new DeferredFunction(validate, "DoubleBitmapCloudSheet");

		myLayers[0] = new BitmapCloudLayer();
		myLayers[1] = new BitmapCloudLayer();

		myTempAlphaColor = new ColorAlpha();

		setLayerPixelPerSecond(0, 7.5f, 0.8870979f);
		setLayerPixelPerSecond(1, -45, -1.7741958f);
	}

	/**
	 * The program is built with or without COVER depending on whether a gradient is already set.
	 */
	public void doInit() {
		createProgramAndUpload();

		invalidate();
	}

	private void invalidate() {
		myValidateAction.defer();
	}

	/**
	 * Strip i spans the full width from screen y = floor(i*h/4) to floor((i+1)*h/4), and the first
	 * texture coordinates map one screen pixel to one texel.
	 */
	private void totalUpdateVertices() {

		float w = myWidth, h = myHeight;
		float dUV = h / 4f;

		float foo = w / myBaseTexture.getWidth();
		float bar = h / myBaseTexture.getHeight() / 4;
		// Landscape or square sizes lay the texture sideways. For w = 800, h = 400 and a 512x512
		// texture, foo = 400/512/4 ≈ 0.195 and bar = 800/512 = 1.5625; bar is past 1, which relies
		// on the repeat set in setTexture.
		if (w >= h) {
			foo = h / myBaseTexture.getWidth() / 4;
			bar = w / myBaseTexture.getHeight();
		}
		float[] vs = myVertices;
		float y = 0;
		float dx = 0, dy = 0;
		int mi = 0, delta = 0;
		Point2 a = new Point2(0, 0), b = new Point2(0, 0);
		Point2 c = new Point2(0, 0), d = new Point2(0, 0);
		if (myCoverGradient != null) {
			GradientUtil.getLinearAlphaColor(myCoverGradient, 0f, myTempAlphaColor);
		}
		for (int i = 0; i < N_QUADS; ++i) {
			if (w < h) {
				// Portrait: each strip steps down v by bar and spans u from 0 to foo.
				a.x = dx;
				a.y = dy;
				b.x = dx + foo;
				b.y = dy;
				dy += bar;
				c.x = b.x;
				c.y = dy;
				d.x = dx;
				d.y = dy;
			}
			else {
				// Landscape: strips step along u by foo, a and d sit at v = bar, b and c sit at v
				// = 0, and dy stays 0.
				a.x = dx;
				a.y = bar;
				b.x = dx;
				b.y = dy;
				dx += foo;
				c.x = dx;
				c.y = dy;
				d.x = dx;
				d.y = bar;
			}
			// second texture coordinates go to the quads in reverse order
			delta = (N_QUADS - i - 1) * 4 * VERTEX_LENGTH;
			vs[mi++] = 0;
			// Flooring keeps strip edges on whole pixels; the bottom of one strip and the top of
			// the next use the same floored value, so no row is left open.
			vs[mi++] = (float)Math.floor(y);
			vs[mi++] = 1;
			vs[mi++] = a.x;
			vs[mi++] = a.y;
			// Vertices 0..3 of quad N-1-i receive c, d, a, b, so the second layer samples the
			// whole sheet rotated 180 degrees: the bottom-right of the last strip gets a = (0,0)
			// of the first strip.
			vs[delta + 5] = c.x;
			vs[delta + 6] = c.y;
			// Skips the two second-layer floats, which go through delta into another quad.
			mi += 2;
			if (myCoverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, mi);
			}
			mi += 4;
			delta += VERTEX_LENGTH;
			vs[mi++] = w;
			vs[mi++] = (float)Math.floor(y);
			vs[mi++] = 1;
			vs[mi++] = b.x;
			vs[mi++] = b.y;
			vs[delta + 5] = d.x;
			vs[delta + 6] = d.y;
			mi += 2;
			if (myCoverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, mi);
			}
			mi += 4;
			delta += VERTEX_LENGTH;
			y += dUV;
			if (myCoverGradient != null) {
				// Integer division makes the bottom-edge gradient positions 63, 127, 191 and 255.
				// The next strip's top vertices reuse this colour, so the cover has no step
				// between strips.
				float t = (float)Math.floor(255 * (i + 1) / N_QUADS);
				GradientUtil.getLinearAlphaColor(myCoverGradient, t, myTempAlphaColor);
			}
			vs[mi++] = w;
			vs[mi++] = (float)Math.floor(y);
			vs[mi++] = 1;
			vs[mi++] = c.x;
			vs[mi++] = c.y;
			vs[delta + 5] = a.x;
			vs[delta + 6] = a.y;
			mi += 2;
			if (myCoverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, mi);
			}
			mi += 4;
			delta += VERTEX_LENGTH;
			vs[mi++] = 0;
			vs[mi++] = (float)Math.floor(y);
			vs[mi++] = 1;
			vs[mi++] = d.x;
			vs[mi++] = d.y;
			vs[delta + 5] = b.x;
			vs[delta + 6] = b.y;
			mi += 2;
			if (myCoverGradient != null) {
				fillCoverToVertex(myTempAlphaColor, vs, mi);
			}
			mi += 4;
		}

		int index0 = 0, index1 = 0;
		short[] indices = myIndices;
		// Each quad's vertices 0..3 form the triangles 0-1-2 and 2-3-0; with only 16 vertices the
		// indices fit in shorts.
		for (int i = 0; i < N_QUADS; ++i, index0 += 4) {
			indices[index1++] = (short)(index0 + 0);
			indices[index1++] = (short)(index0 + 1);
			indices[index1++] = (short)(index0 + 2);

			indices[index1++] = (short)(index0 + 2);
			indices[index1++] = (short)(index0 + 3);
			indices[index1++] = (short)(index0 + 0);
		}

		// GLES20 reads client arrays from direct buffers in native byte order: 4 bytes per float
		// and 2 per short.
		ByteOrder order = ByteOrder.nativeOrder();
		ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2).order(order);
		myIndexBuffer = ib.asShortBuffer();
		myIndexBuffer.put(indices);
		myIndexBuffer.position(0);

		ByteBuffer bb = ByteBuffer.allocateDirect(vs.length * 4).order(order);
		myVertexBuffer = bb.asFloatBuffer();
		myVertexBuffer.put(vs);
		myVertexBuffer.position(0);
	}

	/**
	 * Refills only the four cover floats at offset 7 of each vertex in myVertices. It samples the
	 * gradient at floor(i*255/4), giving 63, 127, 191 and 255, the same points totalUpdateVertices
	 * uses.
	 */
	private void updateCoverGradientInVertices() {
		GradientUtil.getLinearAlphaColor(myCoverGradient, 0f, myTempAlphaColor);
		int mi = 0;
		for (int i = 0; i < N_QUADS; ) {
			fillCoverToVertex(myTempAlphaColor, myVertices, mi + 7);
			mi += VERTEX_LENGTH;
			fillCoverToVertex(myTempAlphaColor, myVertices, mi + 7);
			mi += VERTEX_LENGTH;
			i++;
			float t = (float)Math.floor(i * 255f / N_QUADS);
			GradientUtil.getLinearAlphaColor(myCoverGradient, t, myTempAlphaColor);
			fillCoverToVertex(myTempAlphaColor, myVertices, mi + 7);
			mi += VERTEX_LENGTH;
			fillCoverToVertex(myTempAlphaColor, myVertices, mi + 7);
			mi += VERTEX_LENGTH;
		}
	}

	public void doRender(float[] matrix) {
		// Nothing is drawn until validation has built both buffers and the texture binds to unit
		// 0.
		if (myVertexBuffer == null || myIndexBuffer == null) {
			return;
		}

		if (!bindBaseTexture(myBaseTexture, 0)) {
			return;
		}

		// The clock is divided by AppLog.timeScale; when not playing, the stored value is reused,
		// so the layer offsets stay fixed.
		long ms = (long)(System.currentTimeMillis() / AppLog.timeScale);
		if (!myIsPlay) {
			ms = myPrevMs;
		}
		myPrevMs = ms;

		myLayers[0].updateConstantVector(ms);
		myLayers[1].updateConstantVector(ms);

		if (myCoverGradient != null && myCoverId == -1) {
			// The old program is deleted before the COVER variant replaces it.
			GLES20.glDeleteProgram(myShader);
			createProgramAndUpload();
		}

		GLES20.glUseProgram(myShader);

		GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);
		float[] cv0 = myLayers[0].getConstantVector();
		GLES20.glUniform4f(myLayer0Uniform, cv0[0], cv0[1], cv0[2], cv0[3]);
		float[] cv1 = myLayers[1].getConstantVector();
		GLES20.glUniform4f(myLayer1Uniform, cv1[0], cv1[1], cv1[2], cv1[3]);
		// uData is foreground minus background per channel, and only its alpha is scaled by
		// myForegroundAlpha. For example, foreground alpha 1, background alpha 0 and
		// myForegroundAlpha 0.5 give 0.5.
		float r = myForegroundVector[0];
		r -= myBackgroundVector[0];
		float g = myForegroundVector[1];
		g -= myBackgroundVector[1];
		float b = myForegroundVector[2];
		b -= myBackgroundVector[2];
		float a = myForegroundVector[3];
		a -= myBackgroundVector[3];
		a *= myForegroundAlpha;
		GLES20.glUniform4f(myDataUniform, r, g, b, a);
		r = myBackgroundVector[0];
		g = myBackgroundVector[1];
		b = myBackgroundVector[2];
		a = myBackgroundVector[3];
		GLES20.glUniform4f(myBackgroundUniform, r, g, b, a);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myTexCoord0Id);
		GLES20.glEnableVertexAttribArray(myTexCoord1Id);
		// The cover attribute exists only when the program was compiled with COVER; the program is
		// rebuilt above when a gradient appears after init.
		if (myCoverGradient != null) {
			GLES20.glEnableVertexAttribArray(myCoverId);
		}
		// The stride is 11 floats = 44 bytes; position(n) sets the float offset each attribute is
		// read from: 0 position, 3 first UV, 5 second UV, 7 cover.
		int stride = VERTEX_LENGTH * 4;
		GLES20.glVertexAttribPointer(myVertexPositionId, 3, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myTexCoord0Id, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(3));
		GLES20.glVertexAttribPointer(myTexCoord1Id, 2, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(5));
		if (myCoverGradient != null) {
			GLES20.glVertexAttribPointer(myCoverId, 4, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(7));
		}

		// capacity() is 24, six indices for each of the four strips.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);

		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myTexCoord0Id);
		GLES20.glDisableVertexAttribArray(myTexCoord1Id);
		if (myCoverGradient != null) {
			GLES20.glDisableVertexAttribArray(myCoverId);
		}
	}

	/**
	 * Writes premultiplied RGBA from a packed 0xRRGGBB colour and its separate alpha. For example,
	 * 0xff8000 at alpha 0.5 gives 0.5, about 0.251, 0 and 0.5. A null colour writes opaque black.
	 */
	private void fillCoverToVertex(ColorAlpha color, float[] vs, int mi) {
		if (color == null) {
			vs[mi + 0] = 0;
			vs[mi + 1] = 0;
			vs[mi + 2] = 0;
			vs[mi + 3] = 1;
		}
		else {
			int c = color.color;
			float alpha = color.alpha;
			vs[mi + 0] = alpha * ((c >> 16) & 0xff) / 0xff;
			vs[mi + 1] = alpha * ((c >> 8) & 0xff) / 0xff;
			vs[mi + 2] = alpha * ((c >> 0) & 0xff) / 0xff;
			vs[mi + 3] = alpha;
		}
	}

	public boolean getEnabled() {
		return myIsEnabled;
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	public void setBackground(int background) {
		setBackground(background, 1);
	}

	/**
	 * No validation is scheduled, because doRender reads the vector every frame.
	 */
	public void setBackground(int background, float alpha) {
		ColorMatrix.setRgbMultiplier(myBackgroundVector, background, alpha);
	}

	public void setForeground(int foreground) {
		setForeground(foreground, 1);
	}

	public void setForeground(int rgb, float alpha) {
		// RGB is stored at full strength; the alpha is kept apart and applied in doRender.
		ColorMatrix.setRgbMultiplier(myForegroundVector, rgb, 1);
		myForegroundAlpha = alpha;
	}

	public void setCoverGradient(ArrayList<GradientPoint> coverGradient) {
		// Only marks the cover vertices stale; the switch to the COVER shader happens in doRender.
		myCoverGradient = coverGradient;
		myCoverGradientVerticesValid = false;
	}

	/**
	 * Call this after editing the current gradient's points so the cover floats are refilled; it
	 * throws when no gradient is set.
	 */
	public void invalidateCoverGradient() {
		if (myCoverGradient == null) {
			throw new IllegalStateException("Cover gradient missing");
		}
		myCoverGradientVerticesValid = false;
		invalidate();
	}

	/**
	 * Runs from transparent white at 128 to opaque white at 255, on the 0..255 scale the vertex
	 * code samples.
	 */
	public ArrayList<GradientPoint> createDummyCoverGradient() {
		ArrayList<GradientPoint> result = new ArrayList<GradientPoint>();
		ColorAlpha a = new ColorAlpha(0x00ffffff, 0);
		ColorAlpha b = new ColorAlpha(0x00ffffff, 1);
		result.add(new GradientPoint(a.color, 128, a.alpha));
		result.add(new GradientPoint(b.color, 255, Math.min(1, b.alpha)));
		return result;
	}

	/**
	 * Locations must be queried again for every new program; aCover is looked up only for the
	 * COVER variant.
	 */
	private void createProgramAndUpload() {
		createProgram();

		myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
		myTexCoord0Id = GLES20.glGetAttribLocation(myShader, "aTexCoord0");
		myTexCoord1Id = GLES20.glGetAttribLocation(myShader, "aTexCoord1");
		if (myCoverGradient != null) {
			myCoverId = GLES20.glGetAttribLocation(myShader, "aCover");
		}
		myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
		myLayer0Uniform = GLES20.glGetUniformLocation(myShader, "uLayer0");
		myLayer1Uniform = GLES20.glGetUniformLocation(myShader, "uLayer1");
		myDataUniform = GLES20.glGetUniformLocation(myShader, "uData");
		myBackgroundUniform = GLES20.glGetUniformLocation(myShader, "uBackground");
	}

	/**
	 * Leaves the newly linked program in use.
	 */
	private void createProgram() {
		String vsSource = vsSource();
		int vs = ShaderCompiler.compileShader(vsSource, GLES20.GL_VERTEX_SHADER);
		String fsSource = fsSource();
		int fs = ShaderCompiler.compileShader(fsSource, GLES20.GL_FRAGMENT_SHADER);

		myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(myShader, vs);
		GLES20.glAttachShader(myShader, fs);
		GLES20.glLinkProgram(myShader);
		GLES20.glUseProgram(myShader);
	}

	private String vsSource() {
		// The define must come first so that the #ifdef blocks see it.
		return myCoverGradient != null ? "#define COVER\n" + vsSource : vsSource;
	}

	private String fsSource() {
		return myCoverGradient != null ? "#define COVER\n" + fsSource : fsSource;
	}

	public void setEnabled(boolean enabled) {
		// Validation is scheduled only when the flag actually changes.
		if (myIsEnabled == enabled) {
			return;
		}
		myIsEnabled = enabled;
		invalidate();
	}

	public void setPlay(boolean isPlay) {
		// No validation is needed, because doRender reads the flag every frame.
		if (myIsPlay == isPlay) {
			return;
		}
		myIsPlay = isPlay;
	}

	public void setTexture(BaseTexture texture) {
		myBaseTexture = texture;
		// Repeat wrapping is needed because texture coordinates can run past 1; vertices are not
		// rebuilt here.
		myBaseTexture.setRepeat(true);
		int w = myBaseTexture.getWidth(), h = myBaseTexture.getHeight();
		myLayers[0].setTextureSize(w, h);
		myLayers[1].setTextureSize(w, h);
	}

	public void setLayerPixelPerSecond(int index, float hps, float vps) {
		myLayers[index].setPixelPerSecond(hps, vps);
	}

	public void setSize(int width, int height) {
		// An unchanged size is ignored; otherwise both layers take the new size and the vertices
		// are rebuilt later.
		if (myWidth == width && myHeight == height) {
			return;
		}
		myWidth = width;
		myHeight = height;
		myLayers[0].setSize(width, height);
		myLayers[1].setSize(width, height);
		invalidate();
	}

	/**
	 * Cover slots stay in the layout even without COVER, so the stride is always 44 bytes.
	 */
	private static final int VERTEX_LENGTH = 11; // 3 position, 2 tex1, 2 tex2, 4 cover
	private static final int INDEX_COUNT_PER_QUAD = 6; // 2 triangles
	private static final int N_QUADS = 4;

	public ArrayList<GradientPoint> getCoverGradient() {
		return myCoverGradient;
	}

}
