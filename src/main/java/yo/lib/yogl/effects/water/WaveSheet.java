/*
 * Scatters small sprite quads over a perspective-projected water trapezoid and draws them with
 * GLES20, letting the vertex shader animate each one. totalUpdateWaves places the quads at random,
 * keeps their data in myVertices and fills direct vertex and index buffers. doRender binds those
 * buffers and feeds the shader a clock, so each quad steps through FRAME_COUNT frames of a
 * horizontal texture strip and jumps sideways once per period. Setters flag the data invalid and
 * defer the validate runnable, which rebuilds everything or only resizes quads, and waits while
 * the sheet is disabled or hidden. doInit must run first to compile the program and queue the
 * first build.
 */
package yo.lib.yogl.effects.water;

import android.opengl.GLES20;

import app.color.ColorMatrix;
import app.display.BaseTexture;
import app.display.SceneRenderer;
import app.display.ShaderCompiler;
import app.display.TexturedNode;
import app.runtime.AppLog;
import app.thread.DeferredFunction;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import rs.lib.time.TimeUtil;

public class WaveSheet extends TexturedNode {
	/**
	 * Frames lie side by side in the texture, each FRAME_WIDTH by FRAME_HEIGHT texture pixels; the
	 * shader adds frameIndex * (FRAME_WIDTH / texture width) to u, so with a 1600-pixel-wide
	 * texture frame 39 starts at u = 0.975.
	 */
	private static final int FRAME_COUNT = 40;
	private static final float FRAME_WIDTH = 40;
	private static final float FRAME_HEIGHT = 8;
	/**
	 * Slot 4 feeds aParticleStartPhase; slot 5 never reaches the shader and is written only on the
	 * first vertex of each quad, where updateVertexCoordinates reads it. The stride in doRender is
	 * VERTEX_LENGTH*4 = 24 bytes.
	 */
	private static final int VERTEX_LENGTH = 6; // x, y, u, v, setIndex, distanceScale
	private static final int QUAD_VERTEX_COUNT = 4;
	private static final int INDEX_COUNT_PER_QUAD = 6;

	private int myShader;
	private SceneRenderer myRenderer;
	private FloatBuffer myVertexBuffer;
	private ShortBuffer myIndexBuffer;
	private int myVertexPositionId;
	private int myTexCoordId;
	private int myParticleStartPhaseId;
	private int myMatrixUniform;
	private int myConstantTimeUniform;
	private int myConstantFrameWidthUniform;
	private int myConstantFrameCountUniform;
	private int myConstantPeriodMsUniform;
	private int myConstantWaveShiftXDiameterUniform;
	private float myTextureWidth;
	private float myTextureHeight;

	/**
	 * Worked case: uPeriodMs 1000, uTime 2500 and start phase 300 give particleTime 2200, t 0.2,
	 * index 2 and frameIndex 8. xShift depends only on index, so a quad keeps one offset in [0,
	 * uWaveShiftXDiameter) for a whole period and takes another on the next. Negative particleTime
	 * still gives t in [0,1) because fract subtracts floor.
	 */
	private String mySourceVS =
		"uniform float uTime;"
		+"uniform float uFrameWidth;"
		+"uniform float uFrameCount;"
		+"uniform float uPeriodMs;"
		+"uniform float uWaveShiftXDiameter;"
		+"attribute vec2 aVertexPosition;"
		+"attribute vec2 aTexCoord;"
		+"attribute float aParticleStartPhase;"
		+"uniform mat4 uMVMatrix;"
		+"varying vec2 vTexCoord;"
		+"float particleTime;"
		+"float t;"
		+"float index;"
		+"float frameIndex;"
		+"float xShift;"
		+"void main(void) {"
			+"particleTime = uTime - aParticleStartPhase;"
			+"t = fract(particleTime / uPeriodMs);" // 0..1
			+"index = floor(particleTime / uPeriodMs);"
			+"frameIndex = floor(t * uFrameCount);" // integer frame index
			+"vTexCoord.x = aTexCoord.x + frameIndex * uFrameWidth;"
			+"vTexCoord.y = aTexCoord.y;"
			+"xShift = fract(index * 0.168072918392173) * uWaveShiftXDiameter;"
			+"gl_Position = uMVMatrix * vec4(aVertexPosition.x + xShift, aVertexPosition.y, 1.0, 1.0);"
		+"}"
	;

	/**
	 * Tints each texel by uColor, which doRender fills from myColorVector.
	 */
	private String mySourceFS =
		"precision mediump float;"
		+"varying vec2 vTexCoord;"
		+"uniform sampler2D uTexture;"
		+"uniform vec4 uColor;"
		+"void main(void) {"
			+"gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;"
		+"}"
	;

	private final BaseTexture myTexture;

	/**
	 * Period of the frame animation, ms
	 */
	public float periodMs = 1000;

	/**
	 * Wave shift x diameter. The wave may start and end at different x points not more than this diameter
	 */
	public float waveShiftXDiameter = 120;

	/**
	 * Only entries 0 to 2 and 4 to 6 are read, and only by ctVectorUpdated; edits here reach the
	 * drawn color after that call.
	 */
	public float[] ctVector = ColorMatrix.identityMatrix();
	private float[] myColorVector = {1,1,1,1};
	/**
	 * CPU copy of the vertex data, kept so updateVertexCoordinates can resize quads without
	 * picking new random positions.
	 */
	private float[] myVertices;

	private float myFocalLength = 50;
	private float myEyeY = 80;
	private float myFrontScreenWidth = 100;
	private float myFrontWidth = 100;
	private float myBackWidth = 0;
	private float myFrontZ = 0;
	private float myBackZ = 100;
	/**
	 * Quads per unit of the water area computed in totalUpdateWaves.
	 */
	private float myDensity = 0.001f;

	/**
	 * Amplitude of the wave
 	 */
	private float myAmplitude = 1;
	/**
	 * Size factor on every quad; setAmplitude sets it together with myAmplitude.
	 */
	private float myAmplitudeScale = 1;
	private float myWaveIdentityScale = 1;
	/**
	 * While false, doRender reuses myPrevTime, so every quad holds its current frame and offset.
	 */
	public boolean play = false;
  /**
   * Kept in the same scaled milliseconds as doRender, so a sheet paused from the start shows the
   * frames for its construction time.
   */
  private long myPrevTime = 0;

	private boolean myIsEnabled = true;
	/**
	 * Full rebuild pending; it takes priority over myIsVertexCoordinatesInvalid, which only
	 * resizes the existing quads.
	 */
	private boolean myIsAllInvalid = false;
	private boolean myIsVertexCoordinatesInvalid = false;
	/**
	 * Set by doInit; doRender draws nothing before it.
	 */
	private boolean myIsInitialized = false;
	private DeferredFunction myValidateAction;

	public WaveSheet(BaseTexture texture) {
    // Divided by AppLog.timeScale exactly as in doRender, so both readings share one time base.
    myPrevTime =  (long) ((double) System.currentTimeMillis() / AppLog.timeScale);
		myTexture = texture;
		myValidateAction = new DeferredFunction(validate, "WaveSheet");
	}

	/**
	 * Needs a current GL context, so it is called from doInit; the attribute and uniform locations
	 * cached here are the ones doRender uses.
	 */
	private void createProgramAndUpload() {
		int vertexShader = 0;
		int fragmentShader = 0;
		vertexShader = ShaderCompiler.compileShader(mySourceVS, GLES20.GL_VERTEX_SHADER);
		fragmentShader = ShaderCompiler.compileShader(mySourceFS, GLES20.GL_FRAGMENT_SHADER);

		myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(myShader, vertexShader);
		GLES20.glAttachShader(myShader, fragmentShader);
		GLES20.glLinkProgram(myShader);
		GLES20.glUseProgram(myShader);
		myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
		myTexCoordId = GLES20.glGetAttribLocation(myShader, "aTexCoord");
		myParticleStartPhaseId = GLES20.glGetAttribLocation(myShader, "aParticleStartPhase");
		myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
		myConstantTimeUniform = GLES20.glGetUniformLocation(myShader, "uTime");
		myConstantFrameWidthUniform = GLES20.glGetUniformLocation(myShader, "uFrameWidth");
		myConstantFrameCountUniform = GLES20.glGetUniformLocation(myShader, "uFrameCount");
		myConstantPeriodMsUniform = GLES20.glGetUniformLocation(myShader, "uPeriodMs");
		myConstantWaveShiftXDiameterUniform = GLES20.glGetUniformLocation(myShader, "uWaveShiftXDiameter");
		myColorVectorUniform = GLES20.glGetUniformLocation(myShader, "uColor");

	}

	/**
	 * Dropping both buffers makes doRender skip drawing until validate has rebuilt them;
	 * myVertices is left as is.
	 */
	private void invalidateAll() {
		myIsAllInvalid = true;
		myVertexBuffer = null;
		myIndexBuffer = null;
		myValidateAction.defer();
	}

	private Runnable validate = new Runnable() {

		@Override
		public void run () {
			// The flags stay set on this early return, and setEnabled(true) and setVisible(true)
			// both call invalidateAll, so the work is redone once the sheet shows again.
			if (!myIsEnabled || !isVisible()) {
				return;
			}
			if (myIsAllInvalid) {
				totalUpdateWaves();
			}
			else if (myIsVertexCoordinatesInvalid) {
				updateVertexCoordinates();
			}
			// Cleared even when totalUpdateWaves returned early with n == 0, so the buffers then
			// stay null until the next invalidation.
			myIsAllInvalid = false;
			myIsVertexCoordinatesInvalid = false;
		}

	};

	private void totalUpdateWaves() {
		float frontScreenWidth = myFrontScreenWidth;
		float f = myFocalLength;
		float frontZ = myFrontZ;
		// Width of the water at frontZ, found by undoing the perspective scale f/(z + f); the
		// defaults (frontScreenWidth 100, f 50, frontZ 0, backZ 100) give frontWidth 100 and
		// backWidth 300.
		float frontWidth = frontScreenWidth*(f + frontZ)/f;
		myFrontWidth = frontWidth;

		float backZ = myBackZ;
		float backWidth = frontScreenWidth*(f + backZ)/f;
		myBackWidth = backWidth;

		float width;
		float height;

		float backToFrontDistance = backZ - frontZ;

		float deltaZ = backZ - frontZ;

		// deltaW is how far each slanted side reaches past the front edge and k is its slope per
		// unit of z: 100 and 1 with the defaults.
		float deltaW = (backWidth - frontWidth)/2;

		float k = deltaW/deltaZ;

		float waterArea = deltaZ*(backWidth - frontWidth);

		float density = myDensity;

		// With the defaults waterArea = 100 * (300 - 100) = 20000, so density 0.001 gives n = 20
		// quads.
		int n = Math.round(waterArea*density);
		// Both buffers are still null here from invalidateAll, so nothing is drawn.
		if (n == 0) {
			AppLog.error("WaveSheet, n=0");
			return;
		}

		// Size of one frame in texture coordinates, used as the u and v span of each quad.
		float frameWidth = FRAME_WIDTH/ (float)myTexture.getWidth();
		float frameHeight = FRAME_HEIGHT/(float)myTexture.getHeight();

		float u;
		float v;

		// Quad size in scene units before scaling, equal to the frame size in texture pixels.
		myTextureWidth = FRAME_WIDTH;
		myTextureHeight = FRAME_HEIGHT;

		float l;
		float h;
		float eyeY;
		float x;
		float y;
		float z;
		float k1;

		float setIndex;
		float px;
		float py;
		float periodMs;

		// Chosen so that y comes out 0 at z = frontZ, since k1 there equals f/(frontZ + f); with
		// frontZ 0 it is 0, and a quad at z 100 lands at y = -80 * (1 - 1/3), about -53.3.
		eyeY = myEyeY*(1 - f/(frontZ + f));

		float[] vertices = new float[n*QUAD_VERTEX_COUNT*VERTEX_LENGTH];
		int vertexOffset = 0;
		float distanceScale;
		for (int i = 0; i < n; i++) {
			// px and py sample a rectangle of width (frontWidth + backWidth)/2 and depth deltaZ;
			// the triangle below px = deltaW - py*k is moved to the right flank and flipped in z,
			// so the rectangle covers the trapezoid. Defaults: px 30, py 20 passes the test and
			// gives x 80, z 80; px 150, py 20 fails and gives x 0, z 20.
			px = (float)(Math.random()*(frontWidth + backWidth)/2);
			py = (float)(Math.random()*backToFrontDistance);
			if (px < deltaW - py*k) {
				x = frontWidth/2 + px;
				z = backZ - py;
			}
			else {
				x = px - backWidth/2;
				z = frontZ + py;
			}
			// Perspective factor, 1 at z 0 and 1/3 at z 100 for f 50; it shrinks both position and
			// size.
			k1 = f/(z + f);
			// The shader adds an offset in [0, waveShiftXDiameter), so subtracting half of it
			// centres the sway: with 120, each quad ends up between -60 and +60 around its
			// projected x.
			x = x*k1 - waveShiftXDiameter/2;
			y = -myEyeY*(1 - k1) + eyeY;
			distanceScale = k1;
			k1 = myAmplitudeScale*myWaveIdentityScale*distanceScale;
			width = myTextureWidth*k1;
			height = myTextureHeight*k1;
			u = 0;
			v = 0;
			periodMs = this.periodMs;
			// Start phase in [0, 1000*periodMs) ms, stored in slot 4 as aParticleStartPhase; it
			// sets both the frame within a period and the period index, and so the sideways
			// offset, of the quad.
			setIndex = (float) (1000*(Math.random()*periodMs));
			l = x;
			h = y;
			// Corners go bottom-left, bottom-right, top-left, top-right by increasing x and y; the
			// index loop and updateVertexCoordinates rely on this order.
			vertices[vertexOffset + 0] = l;
			vertices[vertexOffset + 1] = h;
			vertices[vertexOffset + 2] = u;
			vertices[vertexOffset + 3] = v;
			vertices[vertexOffset + 4] = setIndex;
			vertices[vertexOffset + 5] = distanceScale;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			l = x + width;
			h = y;
			vertices[vertexOffset + 0] = l;
			vertices[vertexOffset + 1] = h;
			vertices[vertexOffset + 2] = u + frameWidth;
			vertices[vertexOffset + 3] = v;
			vertices[vertexOffset + 4] = setIndex;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			l = x;
			h = y + height;
			vertices[vertexOffset + 0] = l;
			vertices[vertexOffset + 1] = h;
			vertices[vertexOffset + 2] = u;
			vertices[vertexOffset + 3] = v + frameHeight;
			vertices[vertexOffset + 4] = setIndex;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			l = x + width;
			h = y + height;
			vertices[vertexOffset + 0] = l;
			vertices[vertexOffset + 1] = h;
			vertices[vertexOffset + 2] = u + frameWidth;
			vertices[vertexOffset + 3] = v + frameHeight;
			vertices[vertexOffset + 4] = setIndex;
			vertexOffset = vertexOffset + VERTEX_LENGTH;
		}
		myVertices = vertices;
		uploadVertices();

		int indexOffset = 0;
		int idx = 0;
		// Two triangles per quad, (0,1,2) and (1,3,2). doRender reads them as unsigned shorts, so
		// the (short) casts keep working up to index 65535, that is up to 16384 quads.
		short[] indices = new short[n*INDEX_COUNT_PER_QUAD];
		for (int i = 0; i < n; i++) {
			indices[indexOffset + 0] = (short) (idx + 0);
			indices[indexOffset + 1] = (short) (idx + 1);
			indices[indexOffset + 2] = (short) (idx + 2);
			indices[indexOffset + 3] = (short) (idx + 1);
			indices[indexOffset + 4] = (short) (idx + 3);
			indices[indexOffset + 5] = (short) (idx + 2);
			indexOffset = indexOffset + INDEX_COUNT_PER_QUAD;
			idx = idx + QUAD_VERTEX_COUNT;
		}
		ByteOrder order = ByteOrder.nativeOrder();
		// Two bytes per short, in the native byte order GL reads from a client buffer.
		myIndexBuffer = ByteBuffer.allocateDirect(indices.length*2).order(order).asShortBuffer();
		myIndexBuffer.put(indices);
		((Buffer) myIndexBuffer).position(0);
	}

	/**
	 * Keeps the first corner of each quad in place and moves the other three to match the current
	 * size factors; texture coordinates and start phases are untouched. Example: distanceScale
	 * 0.5, myAmplitudeScale 2 and myWaveIdentityScale 1 give k1 1, so the quad becomes 40 by 8.
	 */
	private void updateVertexCoordinates() {
		float x;
		float y;
		float u;
		float h;
		float w;

		if (myVertices == null) {
			AppLog.error("WaveSheet.updateVertexCoordinates(), myVertices missing");
			return;
		}

		int n = (int) (myVertices.length/(float)(VERTEX_LENGTH*QUAD_VERTEX_COUNT));
		int vertexOffset = 0;
		float distanceScale;
		float k1;
		for (int i = 0; i < n; i++) {
			u = 0;
			x = myVertices[vertexOffset + 0] + u;
			y = myVertices[vertexOffset + 1];
			distanceScale = myVertices[vertexOffset + 5];
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			AppLog.debug("update, distanceScale="+distanceScale);
			k1 = this.myAmplitudeScale*this.myWaveIdentityScale*distanceScale;
			w = myTextureWidth*k1;
			h = myTextureHeight*k1;

			// Bottom-right gets the new x, top-left the new y, and top-right both.
			myVertices[vertexOffset + 0] = x + w;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			myVertices[vertexOffset + 1] = y + h;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

			myVertices[vertexOffset + 0] = x + w;
			myVertices[vertexOffset + 1] = y + h;
			vertexOffset = vertexOffset + VERTEX_LENGTH;

		}

		// n now counts vertices, not quads; zero means myVertices is empty.
		n = (int) Math.floor(myVertices.length/VERTEX_LENGTH);
		if (n == 0) {
			return;
		}

		uploadVertices();
	}

	/**
	 * Allocates a fresh direct native-order buffer on each call, 4 bytes per float, and rewinds it
	 * after put.
	 */
	private void uploadVertices() {
		ByteOrder order = ByteOrder.nativeOrder();
		myVertexBuffer = ByteBuffer.allocateDirect(myVertices.length*4)
			.order(order)
			.asFloatBuffer();
		myVertexBuffer.put(myVertices);
		((Buffer) myVertexBuffer).position(0);
	}

	public float getAmplitude() {
		return myAmplitude;
	}

	public float getBackZ() {
		return myBackZ;
	}

	public float getDensity() {
		return myDensity;
	}

	public float getEyeY() {
		return myEyeY;
	}

	public float getFocalLength() {
		return myFocalLength;
	}

	public float getFrontZ() {
		return myFrontZ;
	}

	public float getWaveIdentityScale() {
		return myWaveIdentityScale;
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}

	public void setAmplitude(float value) {
		if (myAmplitude == value) {
			return;
		}

		// Changes under 0.1 from the current scale are ignored, with myAmplitude left at its old
		// value too: from 1, a value of 1.05 is dropped and 1.2 is taken.
		if (Math.abs(myAmplitudeScale - value) < 0.1F) {
			return;
		}

		myAmplitude = value;
		myAmplitudeScale = value;

		// Only quad sizes are redone, so positions and start phases survive an amplitude change.
		myIsVertexCoordinatesInvalid = true;
		myValidateAction.defer();
	}

	public void setBackWidth(float value) {
		if (myBackWidth == value) {
			return;
		}
		myBackWidth = value;
		invalidateAll();
	}

	public void setBackZ(float value) {
		if (myBackZ == value) {
			return;
		}
		myBackZ = value;
		invalidateAll();
	}

	public void setDensity(float value) {
		float diff = myDensity;
		if (diff == value) {
			return;
		}

		// diff holds the old density; changes smaller than 0.00001 are ignored, so going from
		// 0.001 to 0.001005 does nothing.
		if (Math.abs(diff - value) < 0.00001) {
			return;
		}

		myDensity = value;
		invalidateAll();
	}

	public void setEnabled(boolean value) {
		if (myIsEnabled == value) {
			return;
		}
		myIsEnabled = value;
		// Disabling frees the buffers and myVertices, so doRender returns at once; enabling again
		// queues a full rebuild with new random positions.
		if (!value) {
			if (myVertexBuffer != null) {
				myVertexBuffer = null;
			}
			if (myIndexBuffer != null) {
				myIndexBuffer = null;
			}

			myVertices = null;
		}
		else {
			invalidateAll();
		}
	}

	public void setEyeY(float value) {
		if (myEyeY == value) {
			return;
		}
		myEyeY = value;
		invalidateAll();
	}

	public void setFocalLength(float value) {
		if (myFocalLength == value) {
			return;
		}
		myFocalLength = value;
		invalidateAll();
	}

	public void setFrontScreenWidth(float value) {
		if (myFrontScreenWidth == value) {
			return;
		}
		myFrontScreenWidth = value;
		invalidateAll();
	}

	public void setFrontZ(float value) {
		if (myFrontZ == value) {
			return;
		}
		myFrontZ = value;
		invalidateAll();
	}

	@Override
	public void setVisible(boolean value) {
		if (isVisible() == value) {
			return;
		}

		super.setVisible(value);
		// Hiding keeps the buffers; showing forces a rebuild because validate did nothing while
		// hidden.
		if (value) {
			invalidateAll();
		}
	}

	public void setWaveIdentityScale(float waveIdentityScale) {
		if (myWaveIdentityScale == waveIdentityScale) {
			return;
		}
		myWaveIdentityScale = waveIdentityScale;
		// Unlike setAmplitude, this triggers a full rebuild, so positions and phases are drawn
		// anew.
		invalidateAll();
	}

	@Override
	protected void doDispose() {
		// Drawing state is dropped first, and the pending validate is cancelled before the action
		// is disposed.
		play = false;
		setEnabled(false);
		myVertices = null;
		myValidateAction.cancel();
		myValidateAction.dispose();
		myValidateAction = null;
		super.doDispose();
	}

	@Override
	public void doInit() {
		// Fails fast without an engine on the stage; the program is compiled before the first
		// build is queued.
		myRenderer = stage.engine;

		if (myRenderer == null) {
			throw new RuntimeException("myRenderer is null");
		}
		myIsInitialized = true;
		createProgramAndUpload();
		invalidateAll();
	}

	public void ctVectorUpdated() {
		// Each RGB entry of the shader tint is the sum of ctVector entries i and i+4 for i = 0..2;
		// alpha stays at 1.
		myColorVector[0] = ctVector[0] + ctVector[4];
		myColorVector[1] = ctVector[1] + ctVector[5];
		myColorVector[2] = ctVector[2] + ctVector[6];
	}

	private int myColorVectorUniform;

	@Override
	public void doRender(float[] matrix) {
		// Null buffers mean disabled, hidden since the last rebuild, or n == 0.
		if (myVertexBuffer == null || myIndexBuffer == null) {
			return;
		}

		if (!bindBaseTexture(myTexture, 2)) {
			return;
		}


		if (myVertexBuffer == null || myIndexBuffer == null) {
			AppLog.error("unexpected myVertexBuffer or myIndexBuffer is null");
			return;
		}

		if (!myIsInitialized) {

			AppLog.error("WaveSheet is not initialized, this.hashCode=" + hashCode());
			return;
		}
		GLES20.glUseProgram(myShader);
		GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myTexCoordId);
		GLES20.glEnableVertexAttribArray(myParticleStartPhaseId);
		// For a client-side buffer GL starts reading at the buffer's position, so positions 0, 2
		// and 4 pick the x,y pair, the u,v pair and the start phase inside each 24-byte vertex.
		GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH*4, ((Buffer) myVertexBuffer).position(0));
		GLES20.glVertexAttribPointer(myTexCoordId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH*4, ((Buffer) myVertexBuffer).position(2));
		GLES20.glVertexAttribPointer(myParticleStartPhaseId, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH*4, ((Buffer) myVertexBuffer).position(4));

		long ms = (long) ((double) System.currentTimeMillis() / AppLog.timeScale);

		// Paused: the last time is repeated so the animation stands still.
		if (!play) {
			ms = myPrevTime;
		}
		myPrevTime = ms;
		// Wrapping at TimeUtil.HOUR_MS keeps the float sent to the shader small; at one hour,
		// 3,599,999 is below 2^24, so whole milliseconds stay exact, and the frames jump once at
		// each wrap.
		long moduloMs = ms%TimeUtil.HOUR_MS;
		float time = moduloMs;
		float frameWidth = FRAME_WIDTH/myTexture.getWidth();
		GLES20.glUniform1f(myConstantTimeUniform, time);
		GLES20.glUniform1f(myConstantFrameWidthUniform, frameWidth);
		GLES20.glUniform1f(myConstantFrameCountUniform, FRAME_COUNT);
		GLES20.glUniform1f(myConstantPeriodMsUniform, periodMs);
		GLES20.glUniform1f(myConstantWaveShiftXDiameterUniform, waveShiftXDiameter);
		GLES20.glUniform4f(myColorVectorUniform, myColorVector[0], myColorVector[1], myColorVector[2], myColorVector[3]);

		// capacity is 6 indices per quad.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);
		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myTexCoordId);
		GLES20.glDisableVertexAttribArray(myParticleStartPhaseId);
	}


}
