/*
 * Draws many building windows as quads in one indexed draw, lighting only some rooms each frame.
 * Callers add windows room by room with addWindow, tagging each quad with currentRoomCount, then
 * call complete. complete shuffles room indices and copies the arrays into native-order buffers.
 * doInit builds the shader program, and doRender passes roomLitCount, roomIndexOffset,
 * currentRoomCount and the color transform as uniforms. From those, the vertex shader decides per
 * vertex whether its room is lit.
 */
package yo.lib.yogl.effects.building.lights;

import android.opengl.GLES20;

import app.color.ColorMatrix;
import app.display.ShaderCompiler;
import app.display.TexturedNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BuildingWindowSheet extends TexturedNode {

	private int myShader;

	private FloatBuffer myVertexBuffer;

	private ShortBuffer myIndexBuffer;

	/**
	 * Each vertex holds seven floats: x, y, red, green, blue, alpha and room index. The 28-byte
	 * stride and the attribute offsets 0, 2 and 6 in doRender depend on this order.
	 */
	private static final int VERTEX_LENGTH = 7;
	private static final int QUAD_VERTEX_COUNT = 4;
	private static final int QUAD_INDEX_COUNT = 6;
	private int myVertexPositionId;
	private int myColorId;
	private int myMatrixUniform;
	private int myConstantRoomCountUniform;
	private int myConstantMaxLitRoomIndexUniform;
	private int myConstantRoomIndexOffsetUniform;
	private int myRoomIndexId;
	private int myConstantCtMultiplyUniform;
	private int myConstantCtAddUniform;

	/**
	 * The room index is shifted by uRoomIndexOffset and wrapped by uRoomCount. Results up to
	 * uMaxLitRoomIndex get the transformed color and w of 1; the rest get w of 0 and no color.
	 * Example: with 5 rooms, offset 3 and max 1, room 3 gives mod(6,5)=1 and is lit, while room 0
	 * gives 3 and is not.
	 */
	private String mySourceVS = ""
			+ "uniform float uRoomCount;"
			+ "uniform float uMaxLitRoomIndex;"
			+ "uniform float uRoomIndexOffset;"
			+ "uniform vec4 uCtMultiply;"
			+ "uniform vec4 uCtAdd;"
			+ "attribute vec2 aVertexPosition;"
			+ "attribute vec4 aColor;"
			+ "attribute float aRoomIndex;"
			+ "uniform mat4 uMVMatrix;"
			+ "varying vec4 vColor;"
			+ "void main(void) {"
			+ "float index = mod(aRoomIndex + uRoomIndexOffset, uRoomCount);"
			+ "if (index <= uMaxLitRoomIndex) {"
			+ "vColor = aColor * uCtMultiply + uCtAdd;"
			+ "gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);"
			+ "}else {" + "gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 0.0);"
			+ "}" + "}";

	private String mySourceFS = ""
			+ "precision mediump float;"
			+ "varying vec4 vColor;"
			+ "void main(void) {"
			+ "gl_FragColor = vColor;" + "}";

	private int myWindowCount = 0;
	private float[] myVertices;
	private short[] myIndices;
	private short myWindowIndex = 0;

	private float[] myCtVector = ColorMatrix.identityMatrix();

	/**
	 * During addWindow, currentRoomCount is the tag for new quads; at draw time it is the wrap
	 * modulus. roomLitCount sets how many wrapped indices are lit, and roomIndexOffset rotates
	 * which rooms those are.
	 */
	public int roomLitCount = 0;
	public int roomIndexOffset = 0;
	public int currentRoomCount = 0;

	private boolean myIsGeometryInvalid = false;

	public String name;

	/**
	 * Both arrays are sized for exactly windowCount quads, so adding more windows than that runs
	 * past their ends.
	 */
	public BuildingWindowSheet(int windowCount) {

		myWindowCount = windowCount;
		myVertices = new float[VERTEX_LENGTH * QUAD_VERTEX_COUNT * windowCount];
		myIndices = new short[windowCount * QUAD_INDEX_COUNT];
	}

	private void createProgramAndUpload() {

		int vs = ShaderCompiler.compileShader(mySourceVS, GLES20.GL_VERTEX_SHADER);
		int fs = ShaderCompiler.compileShader(mySourceFS, GLES20.GL_FRAGMENT_SHADER);

		myShader = GLES20.glCreateProgram();
		GLES20.glAttachShader(myShader, vs);
		GLES20.glAttachShader(myShader, fs);
		GLES20.glLinkProgram(myShader);

		// The program stays bound while the locations are looked up; doRender binds it again
		// before each draw.
		GLES20.glUseProgram(myShader);

		myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
		myColorId = GLES20.glGetAttribLocation(myShader, "aColor");
		myRoomIndexId = GLES20.glGetAttribLocation(myShader, "aRoomIndex");

		myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
		myConstantRoomCountUniform = GLES20.glGetUniformLocation(myShader, "uRoomCount");
		myConstantMaxLitRoomIndexUniform = GLES20.glGetUniformLocation(myShader, "uMaxLitRoomIndex");
		myConstantRoomIndexOffsetUniform = GLES20.glGetUniformLocation(myShader, "uRoomIndexOffset");
		myConstantCtMultiplyUniform = GLES20.glGetUniformLocation(myShader, "uCtMultiply");
		myConstantCtAddUniform = GLES20.glGetUniformLocation(myShader, "uCtAdd");

	}

	// Gives the windows of each room a randomly drawn room index, walking the quads in order.
	private void shuffleRoomIndices() {

		int n = currentRoomCount;
		int[] indices = new int[n];
		for (int i = 0; i < n; i++) {
			indices[i] = i;
		}

		int si = 0;
		int vi = 0;
		// vl is the last quad slot by array capacity, not by how many windows were added.
		int vl = myVertices.length / (VERTEX_LENGTH * QUAD_VERTEX_COUNT) - 1;
		for (int i = 0; i < n; i++) {
			// j is drawn from [0, n-i), and the drawn entry is replaced by the last undrawn one,
			// so each index in 0..n-1 is handed out once. Example: n=3, i=0, j=1 gives si=1, and
			// indices becomes [0,2,2], with only the first two entries left to draw from.
			int j = (int) Math.floor(Math.random() * (n - i));
			si = indices[j];
			indices[j] = indices[n - i - 1];
			// Walks forward over consecutive quads still tagged with room i, so quads must have
			// been added in ascending room order. The walk stops at a quad of another room or
			// after the last slot.
			do {
				int p = vi * (VERTEX_LENGTH * QUAD_VERTEX_COUNT) + 6;
				if ((int) myVertices[p] == i) {
					for (int v = 0; v < QUAD_VERTEX_COUNT; v++) {
						myVertices[p + v * VERTEX_LENGTH] = si;
					}
					vi++;
					if (vi > vl) {
						break;
					}
				} else {
					break;
				}
			} while (true);
		}
	}

	private void validateGeometry() {

		if (!myIsGeometryInvalid) {
			return;
		}

		myIsGeometryInvalid = false;

		ByteOrder zByteOrder = ByteOrder.nativeOrder();

		ByteBuffer indexBB = null;

		// GLES20 reads client-side data here, so the arrays are copied into direct buffers in
		// native byte order. Positions are reset to 0 so GL reads from the start.
		indexBB = ByteBuffer.allocateDirect(myIndices.length * 2);
		indexBB.order(zByteOrder);
		myIndexBuffer = indexBB.asShortBuffer();
		myIndexBuffer.put(myIndices);
		myIndexBuffer.position(0);

		ByteBuffer vertexBB = null;

		vertexBB = ByteBuffer.allocateDirect(myVertices.length * 4);
		vertexBB.order(zByteOrder);
		myVertexBuffer = vertexBB.asFloatBuffer();
		myVertexBuffer.put(myVertices);
		myVertexBuffer.position(0);
	}

	public void addWindow(int color, float x, float y, float w, float h) {

		// Every quad is tagged with the room count at call time, so the caller advances
		// currentRoomCount between rooms.
		float ri = (float) currentRoomCount;

		// The color is read as 0xRRGGBB, the top byte is ignored and alpha is fixed at 1. For
		// example, 0xff8000 gives 1.0, about 0.502 and 0.0.
		float cr = ((color >> 16) & 0xff) / 255.0f;
		float cg = ((color >> 8) & 0xff) / 255.0f;
		float cb = (color & 0xff) / 255.0f;

		int vertexIndex = (int) Math.floor(myWindowIndex * VERTEX_LENGTH * QUAD_VERTEX_COUNT);

		myVertices[vertexIndex + 0] = x;
		myVertices[vertexIndex + 1] = y;
		myVertices[vertexIndex + 2] = cr;
		myVertices[vertexIndex + 3] = cg;
		myVertices[vertexIndex + 4] = cb;
		myVertices[vertexIndex + 5] = 1;
		myVertices[vertexIndex + 6] = ri;
		vertexIndex += VERTEX_LENGTH;

		myVertices[vertexIndex + 0] = x + w;
		myVertices[vertexIndex + 1] = y;
		myVertices[vertexIndex + 2] = cr;
		myVertices[vertexIndex + 3] = cg;
		myVertices[vertexIndex + 4] = cb;
		myVertices[vertexIndex + 5] = 1;
		myVertices[vertexIndex + 6] = ri;
		vertexIndex += VERTEX_LENGTH;

		myVertices[vertexIndex + 0] = x;
		myVertices[vertexIndex + 1] = y + h;
		myVertices[vertexIndex + 2] = cr;
		myVertices[vertexIndex + 3] = cg;
		myVertices[vertexIndex + 4] = cb;
		myVertices[vertexIndex + 5] = 1;
		myVertices[vertexIndex + 6] = ri;
		vertexIndex += VERTEX_LENGTH;

		myVertices[vertexIndex + 0] = x + w;
		myVertices[vertexIndex + 1] = y + h;
		myVertices[vertexIndex + 2] = cr;
		myVertices[vertexIndex + 3] = cg;
		myVertices[vertexIndex + 4] = cb;
		myVertices[vertexIndex + 5] = 1;
		myVertices[vertexIndex + 6] = ri;

		int vi = myWindowIndex * QUAD_VERTEX_COUNT;
		int ii = myWindowIndex * QUAD_INDEX_COUNT;

		// Corners are stored as (x,y), (x+w,y), (x,y+h), (x+w,y+h), giving triangles (0,1,2) and
		// (1,3,2). Values are cast to short but read as GL_UNSIGNED_SHORT, so vertex numbers up to
		// 65535 keep their value.
		myIndices[ii + 0] = (short) (vi + 0);
		myIndices[ii + 1] = (short) (vi + 1);
		myIndices[ii + 2] = (short) (vi + 2);
		myIndices[ii + 3] = (short) (vi + 1);
		myIndices[ii + 4] = (short) (vi + 3);
		myIndices[ii + 5] = (short) (vi + 2);

		myWindowIndex++;
	}

	/**
	 * Must follow every addWindow call; shuffling runs before the buffer copy so the uploaded data
	 * holds the shuffled indices.
	 */
	public void complete() {
		shuffleRoomIndices();
		myIsGeometryInvalid = true;
		validateGeometry();
	}

	@Override
	public void doDispose() {
		myVertices = null;
		myIndices = null;
		super.doDispose();
	}

	@Override
	public void doInit() {
		// validateGeometry only rebuilds if complete has flagged the geometry and it has not been
		// rebuilt since.
		createProgramAndUpload();
		validateGeometry();
	}

	@Override
	public void doRender(float[] matrix) {

		if (myVertexBuffer == null || myIndexBuffer == null) {
			return;
		}

		// With no room lit the draw is skipped; otherwise the max lit index would be -1.
		if (roomLitCount == 0) {
			return;
		}

		GLES20.glUseProgram(myShader);

		GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glEnableVertexAttribArray(myVertexPositionId);
		GLES20.glEnableVertexAttribArray(myColorId);
		GLES20.glEnableVertexAttribArray(myRoomIndexId);

		final int stride = VERTEX_LENGTH * 4;

		// position(n) moves the shared buffer and returns it, so each attribute pointer starts at
		// float n of the first vertex.
		GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, stride,
				myVertexBuffer.position(0));
		GLES20.glVertexAttribPointer(myColorId, 4, GLES20.GL_FLOAT, false, stride, myVertexBuffer.position(2));
		GLES20.glVertexAttribPointer(myRoomIndexId, 1, GLES20.GL_FLOAT, false, stride,
				myVertexBuffer.position(6));

		GLES20.glUniform1f(myConstantRoomCountUniform, currentRoomCount);
		GLES20.glUniform1f(myConstantMaxLitRoomIndexUniform, (float) (roomLitCount - 1));
		GLES20.glUniform1f(myConstantRoomIndexOffsetUniform, (float) roomIndexOffset);
		GLES20.glUniform4f(myConstantCtMultiplyUniform, myCtVector[0], myCtVector[1], myCtVector[2],
				myCtVector[3]);
		GLES20.glUniform4f(myConstantCtAddUniform, myCtVector[4], myCtVector[5], myCtVector[6], myCtVector[7]);

		// The count is the full index capacity, windowCount * 6, however many windows were added.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT,
				myIndexBuffer);

		GLES20.glDisableVertexAttribArray(myVertexPositionId);
		GLES20.glDisableVertexAttribArray(myColorId);
		GLES20.glDisableVertexAttribArray(myRoomIndexId);

	}

	public int getWindowCount() {
		return myWindowCount;
	}

	@Override
	public String toString() {
		return super.toString() + ", name=" + name;
	}

	/**
	 * Copies element by element. Entries 0 to 3 are used as the multiply vector and 4 to 7 as the
	 * add vector in doRender.
	 */
	public void updateAirColorTransform(float[] airCtVector) {
		for (int i = 0; i < airCtVector.length; i++) {
			myCtVector[i] = airCtVector[i];
		}
	}

}
