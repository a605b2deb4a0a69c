/*
 * Draws falling particles as one batch of textured quads, animated entirely in the vertex shader.
 * totalUpdateVertices lays out random quads over a square whose side is the box diagonal, with
 * density setting the count. Geometry setters call invalidate(), which drops the buffers and
 * defers validate; validate rebuilds only while enabled and visible. Each frame, doRender turns
 * elapsed time and fall speed into one uniform, and the shader wraps each particle's phase along
 * its own travel length. It also rotates the node so that particles fall along the combined wind
 * and gravity direction. doInit must run first to compile the program.
 */
package yo.lib.yogl.stage.cover.snow;

import android.opengl.GLES20;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.BaseTexture;
import app.display.ShaderCompiler;
import app.display.TexturedNode;
import app.thread.DeferredFunction;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import rs.lib.util.GeneralUtils;

public class SnowSheet extends TexturedNode {
	private static final int PARTICLE_TILE_COUNT = 16;
	private static final int QUAD_VERTEX_COUNT = 4;
	private static final int INDEX_COUNT_PER_QUAD = 6;
	/**
	 * Each vertex holds 7 floats: position x and y, texture u and v, then phase, speed and travel
	 * length. The stride in doRender is therefore 28 bytes.
	 */
	private static final int VERTEX_LENGTH = 7;
	/**
	 * The shader computes phase = uConstant * speed + start phase and moves y by fract(phase) *
	 * travel - travel/2. Each particle thus cycles over its travel length, centred on its rest
	 * position.
	 */
	private static final String vsSource = "attribute vec2 aVertexPosition;attribute vec2 aTexCoord;attribute vec3 aVertexData;uniform mat4 uMVMatrix;uniform float uConstant;varying vec2 vTexCoord;void main(void) {    float x = uConstant * aVertexData.y + aVertexData.x;    float y = aVertexPosition.y + (x - floor(x)) * aVertexData.z - aVertexData.z / 2.0;    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1.0, 1.0);    vTexCoord = aTexCoord;}";
	private static final String fsSource = "precision mediump float;varying vec2 vTexCoord;uniform sampler2D uTexture;uniform vec4 uColor;void main(void) {    gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;}";
	private static final int PIXELS_PER_METER = 40;
	private static final int PARTICLE_SIZE = 8;
	public float particleScale;
	private final float[] myColorVector;
	private float myDensity;
	private int myLength;
	private float myWindSpeedMs;
	private String myMode;
	private float myDpiScale;
	private boolean myIsPlay;
	private boolean myIsEnabled;
	private long myPrevTime;
	private long myTime;
	/**
	 * Accumulated offset subtracted from myTime * speed so the shader uniform stays continuous
	 * when the speed changes.
	 */
	private float myXCorrection;
	private float myLastSpeedPps;
	private final BaseTexture myTexture;
	private FloatBuffer myVertexBuffer;
	private ShortBuffer myIndexBuffer;
	private int myShader;
	private int myVertexPositionId;
	private int myTexCoordId;
	private int myVertexDataId;
	private int myMatrixUniform;
	private int myConstantUniform;
	private int myColorVectorUniform;
	private DeferredFunction myValidateAction;
	private final Runnable validate = new Runnable() {
		@Override
		public void run() {
			// When disabled or hidden, nothing is rebuilt and the buffers stay null, so doRender
			// draws nothing.
			if(SnowSheet.this.myIsEnabled && SnowSheet.this.isVisible()) {
				SnowSheet.this.totalUpdateVertices();
			}

		}
	};

	public SnowSheet(BaseTexture texture) {
		this.particleScale = 1.0F;
		this.myColorVector = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
		this.myDensity = 1.0F;
		this.myWindSpeedMs = 0.0F;
		this.myMode = "snow";
		this.myDpiScale = 1.0F;
		this.myIsPlay = false;
		this.myIsEnabled = true;
		this.myPrevTime = 0L;
		this.myTime = 0L;
		this.myXCorrection = 0.0F;
		this.myLastSpeedPps = 0.0F;
		// Time is counted in AppLog.timeScale units rather than raw milliseconds, matching
		// doRender.
		this.myPrevTime = (long)((double)System.currentTimeMillis() / AppLog.timeScale);
		this.myValidateAction = new DeferredFunction(this.validate, "SnowSheet");
		this.myTexture = texture;
		// A 560 dpi screen gives a scale of 3.0, and 420 dpi gives 2.25.
		this.myDpiScale = DeviceConfig.densityDpi / 560.0F * 3.0F;
	}

	private void createProgramAndUpload() {
		int vertexShader = ShaderCompiler.compileShader(vsSource, GLES20.GL_VERTEX_SHADER);
		int fragmentShader = ShaderCompiler.compileShader(fsSource, GLES20.GL_FRAGMENT_SHADER);
		this.myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(this.myShader, vertexShader);
		GLES20.glAttachShader(this.myShader, fragmentShader);
		GLES20.glLinkProgram(this.myShader);
		GLES20.glUseProgram(this.myShader);
		this.myVertexPositionId = GLES20.glGetAttribLocation(this.myShader, "aVertexPosition");
		this.myTexCoordId = GLES20.glGetAttribLocation(this.myShader, "aTexCoord");
		this.myVertexDataId = GLES20.glGetAttribLocation(this.myShader, "aVertexData");
		this.myMatrixUniform = GLES20.glGetUniformLocation(this.myShader, "uMVMatrix");
		this.myConstantUniform = GLES20.glGetUniformLocation(this.myShader, "uConstant");
		this.myColorVectorUniform = GLES20.glGetUniformLocation(this.myShader, "uColor");
	}

	private void invalidate() {
		// The buffers are cleared at once, so doRender skips drawing until validate rebuilds them.
		this.myVertexBuffer = null;
		this.myIndexBuffer = null;
		this.myValidateAction.defer();
	}

	private void totalUpdateVertices() {
		if(this.myLength != 0) {
			if(this.myVertexBuffer == null || this.myIndexBuffer == null) {
				// Count scales with area and density and shrinks with dpi squared. For example,
				// length 1000, density 1 and dpi scale 3 give ceil(1e6 * 0.005 / 9) = 556 quads.
				int particleCount = (int)Math.ceil((float)this.myLength * (float)this.myLength * 0.005D * this.myDensity / (this.myDpiScale * this.myDpiScale));
				float[] vertexData = new float[particleCount * QUAD_VERTEX_COUNT * VERTEX_LENGTH];
				int vertexPos = 0;

				for(int index = 0; index < particleCount; ++index) {
					float tileX = (float)Math.random();
					// One random value picks the tile, the size and the speed together. The tile
					// is one of 16 horizontal slices of width 1/16, which matches tx1 = tile +
					// 0.0625.
					float tile = (float)Math.floor(tileX * PARTICLE_TILE_COUNT) / PARTICLE_TILE_COUNT;
					// ceil(8) - 2 = 6. At dpi scale 3 and particleScale 1, tileX = 0 gives 6 *
					// 0.25 * 3 + 2 = 6.5 px, and tileX = 1 gives 20 px.
					float dw = (float)(Math.ceil(PARTICLE_SIZE) - 2.0D) * (0.75F * tileX + 0.25F) * this.myDpiScale * this.particleScale + 2.0F;
					// Travel is the full length plus the particle size, so a particle leaves the
					// field completely before wrapping.
					float r = this.myLength + dw;
					float x = tileX * 0.7F + 0.1F;
					float speedPps = 1000.0F * r / x;
					// speedPpms equals x / (1000 * r), and the phase advances by uConstant times
					// that. Over one second a particle therefore moves x times the base speed,
					// between 10% and 80% of it. Larger tiles fall faster.
					float speedPpms = 1.0F / speedPps;
					// speedPpmsX becomes aVertexData.x, the particle's random starting phase in
					// [0, 1).
					float speedPpmsX = (float)Math.random();
					// The horizontal position is uniform across [-length/2, length/2), matching
					// the centred placement SnowBox gives the node.
					float z = (float)Math.random() * this.myLength - this.myLength / 2.0F;
					float tx0 = tile;
					float tx1 = tile + 0.0625F;
					// Each vertex: position x, y, texture u, v, phase, speed, travel length
					vertexData[vertexPos++] = z;
					vertexData[vertexPos++] = 0.0F;
					vertexData[vertexPos++] = tx0;
					vertexData[vertexPos++] = 0.0F;
					vertexData[vertexPos++] = speedPpmsX;
					vertexData[vertexPos++] = speedPpms;
					vertexData[vertexPos++] = r;
					vertexData[vertexPos++] = z + dw;
					vertexData[vertexPos++] = 0.0F;
					vertexData[vertexPos++] = tx1;
					vertexData[vertexPos++] = 0.0F;
					vertexData[vertexPos++] = speedPpmsX;
					vertexData[vertexPos++] = speedPpms;
					vertexData[vertexPos++] = r;
					vertexData[vertexPos++] = z;
					vertexData[vertexPos++] = 0.0F + dw;
					vertexData[vertexPos++] = tx0;
					vertexData[vertexPos++] = 1.0F;
					vertexData[vertexPos++] = speedPpmsX;
					vertexData[vertexPos++] = speedPpms;
					vertexData[vertexPos++] = r;
					vertexData[vertexPos++] = z + dw;
					vertexData[vertexPos++] = 0.0F + dw;
					vertexData[vertexPos++] = tx1;
					vertexData[vertexPos++] = 1.0F;
					vertexData[vertexPos++] = speedPpmsX;
					vertexData[vertexPos++] = speedPpms;
					vertexData[vertexPos++] = r;
				}

				short[] indices = new short[particleCount * INDEX_COUNT_PER_QUAD];
				int indexPos = 0;
				short vertexNum = 0;

				// Two triangles per quad
				for(int index = 0; index < particleCount; ++index) {
					// Vertices are stored top-left, top-right, bottom-left, bottom-right, giving
					// triangles 0-1-2 and 1-3-2.
					indices[indexPos + 0] = (short)(vertexNum + 0);
					indices[indexPos + 1] = (short)(vertexNum + 1);
					indices[indexPos + 2] = (short)(vertexNum + 2);
					indices[indexPos + 3] = (short)(vertexNum + 1);
					indices[indexPos + 4] = (short)(vertexNum + 3);
					indices[indexPos + 5] = (short)(vertexNum + 2);
					indexPos += INDEX_COUNT_PER_QUAD;
					vertexNum += QUAD_VERTEX_COUNT;
				}

				ByteOrder order = ByteOrder.nativeOrder();
				// GLES20 client-side arrays need direct buffers in native byte order. Position is
				// reset after put so GL reads from the start.
				this.myIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(order).asShortBuffer();
				this.myIndexBuffer.put(indices);
				((Buffer)this.myIndexBuffer).position(0);
				this.myVertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(order).asFloatBuffer();
				this.myVertexBuffer.put(vertexData);
				((Buffer)this.myVertexBuffer).position(0);
			}
		}
	}

	@Override
	protected void doDispose() {
		// setEnabled(false) itself defers a validate through invalidate(). Cancelling afterwards
		// removes that pending call before the action is disposed.
		this.setEnabled(false);
		this.myValidateAction.cancel();
		this.myValidateAction.dispose();
		this.myValidateAction = null;
		super.doDispose();
	}

	@Override
	public void doInit() {
		this.createProgramAndUpload();
		this.invalidate();
	}

	@Override
	public void doRender(float[] matrix) {
		if(this.myVertexBuffer != null && this.myIndexBuffer != null) {
			if(this.bindBaseTexture(this.myTexture, 1)) {
				GLES20.glUseProgram(this.myShader);
				GLES20.glUniformMatrix4fv(this.myMatrixUniform, 1, false, matrix, 0);
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				float windSpeedPps = this.myWindSpeedMs * PIXELS_PER_METER;
				float vx = windSpeedPps * this.myDpiScale;
				// vy is 112 px/s times the dpi scale. With wind 5 m/s at scale 3, vx = 600 and vy
				// = 336, giving a speed of about 688 px/s and a rotation of atan2(-600, 336),
				// about -1.06 rad. Zero wind gives rotation 0.
				float vy = (120 - 8) * this.myDpiScale;
				float speedPps = (float)Math.sqrt(vx * vx + vy * vy);
				float rotation = (float)Math.atan2(-vx, vy);
				this.setRotation(rotation);
				long time = (long)((double)System.currentTimeMillis() / AppLog.timeScale);
				// While paused, ms is 0, so myTime and the particles stay still.
				if(!this.myIsPlay) {
					time = this.myPrevTime;
				}

				int ms = (int)(time - this.myPrevTime);
				this.myPrevTime = time;
				this.myTime += ms;
				// Keep the particle phase continuous when the speed changes
				float lastSpeedPps = this.myLastSpeedPps;
				if(lastSpeedPps != speedPps) {
					this.myLastSpeedPps = speedPps;
					// Adding myTime * (new - old) keeps xShift unchanged at the moment of the
					// change. For example, with T = 1000, a speed going from 300 to 400 adds
					// 100000, so the shift stays 300000 minus the earlier correction.
					this.myXCorrection += this.myTime * (speedPps - lastSpeedPps);
				}

				float xShift = this.myTime * speedPps - this.myXCorrection;
				GLES20.glUniform1f(this.myConstantUniform, xShift);
				GLES20.glUniform4f(this.myColorVectorUniform, this.myColorVector[0], this.myColorVector[1], this.myColorVector[2], this.myColorVector[3]);
				GLES20.glEnableVertexAttribArray(this.myVertexPositionId);
				GLES20.glEnableVertexAttribArray(this.myTexCoordId);
				GLES20.glEnableVertexAttribArray(this.myVertexDataId);
				// The same interleaved buffer is repositioned to float offsets 0, 2 and 4 for the
				// three attributes. GL takes the pointer at each call.
				GLES20.glVertexAttribPointer(this.myVertexPositionId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, ((Buffer)this.myVertexBuffer).position(0));
				GLES20.glVertexAttribPointer(this.myTexCoordId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, ((Buffer)this.myVertexBuffer).position(2));
				GLES20.glVertexAttribPointer(this.myVertexDataId, 3, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, ((Buffer)this.myVertexBuffer).position(4));
				// The capacity is 6 indices per particle, which covers every quad.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.myIndexBuffer);
				GLES20.glDisableVertexAttribArray(this.myVertexPositionId);
				GLES20.glDisableVertexAttribArray(this.myTexCoordId);
				GLES20.glDisableVertexAttribArray(this.myVertexDataId);
			}
		}
	}

	/**
	 * This returns the live array rather than a copy. Writes into it take effect at the next
	 * render.
	 */
	public float[] getColorVector() {
		return this.myColorVector;
	}

	public boolean getEnabled() {
		return this.myIsEnabled;
	}

	public void setDensity(float value) {
		if(this.myDensity != value) {
			this.myDensity = value;
			this.invalidate();
		}
	}

	public void setEnabled(boolean value) {
		if(this.myIsEnabled != value) {
			this.myIsEnabled = value;
			this.invalidate();
		}
	}

	public void setMode(String mode) {
		if(!GeneralUtils.equalsNullSafe(this.myMode, mode)) {
			this.myMode = mode;
			this.invalidate();
		}
	}

	public void setPlay(boolean value) {
		// Only the flag is stored, and doRender reads it every frame.
		if(this.myIsPlay != value) {
			this.myIsPlay = value;
		}
	}

	public void setSize(int width, int height) {
		// For example, 1080x1920 gives a diagonal of 2202, and only a changed diagonal rebuilds
		// the geometry.
		int length = (int)Math.sqrt(width * width + height * height);
		if(this.myLength != length) {
			this.myLength = length;
			this.invalidate();
		}
	}

	@Override
	public void setVisible(boolean value) {
		if(this.isVisible() != value) {
			super.setVisible(value);
			// Only becoming visible rebuilds. Hiding keeps the existing buffers.
			if(value) {
				this.invalidate();
			}

		}
	}

	public void setWindSpeedMs(float value) {
		// Wind is read each frame in doRender to set speed and rotation, so no rebuild is needed.
		if(this.myWindSpeedMs != value) {
			this.myWindSpeedMs = value;
		}
	}
}
