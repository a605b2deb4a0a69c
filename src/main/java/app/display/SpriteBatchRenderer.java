/*
 * Draws a scene tree with OpenGL ES 2 by packing up to 2048 quads at a time into one vertex array
 * and issuing one indexed draw per batch. render clears the screen and walks the stage's children
 * depth first through renderNode, which appends coloured or textured quads and hands custom nodes
 * to their own render method. A batch is flushed when it is full, or when the texture, blend mode,
 * filtering or clip changes, before stencil masking and custom rendering, and at the end of the
 * frame. The shared SceneRenderer context supplies texture binding, an optional render-target clip
 * and an optional extra 2D transform.
 */
package app.display;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * An Batch Renderer for OpenGL ES 2
 */
class SpriteBatchRenderer
{

	/**
	 * a large array to contain all the vertex data (2048 quads, 4 vertices of 12 floats each)
	 */
	private final float[] vertexData = new float[98304];

	/**
	 * the index data, 6 indices per quad
	 */
	private final short[] indexData = new short[12288];

	/**
	 * count of quads in the current batch
	 */
	private int batchQuadCount = 0;
	/**
	 * painted quads in the current frame
	 */
	private int frameQuadCount = 0;

	/**
	 * painted quads in the last frame
	 */
	private int lastQuadCount = 0;
	/**
	 * OpenGL FloatBuffer for opengl command.
	 */
	private final FloatBuffer vertexBuffer;

	/**
	 * OpenGL ShortBuffer for opengl command.
	 */
	private final ShortBuffer indexBuffer;

	/**
	 * the current batch texture, if a new texture arrives, the batch will flush.
	 */
	private BaseTexture batchTexture = null;

	/**
	 * Clip rectangle shared by every quad in the pending batch; null when the batch is empty, and
	 * compared with each new clip through almostEquals.
	 */
	private Rectangle batchClip = null;

	/**
	 * -1 until the first quad is added; afterwards it keeps the last quad's mode even across
	 * flushes, so the next quad is compared against it.
	 */
	private int batchBlendMode = -1;

	/**
	 * Starts at -1, so the first quad always differs; that flush does nothing because the batch is
	 * still empty.
	 */
	private int batchFiltering = -1;

	/**
	 * number of draw calls in frame
	 */
	private int drawCalls;

	/**
	 * Draw calls of the previous completed frame, copied from drawCalls when render starts.
	 */
	private int lastDrawCalls;

	/**
	 * Source of texture binding, renderTarget, matrix and custom-node registration; set to null by
	 * release.
	 */
	private SceneRenderer context;

	/**
	 * 16-element matrix passed to render, sent as uMVMatrix and also read at element 5 to recover
	 * the viewport height for scissoring.
	 */
	private float[] projection;

	/**
	 * -1 means not yet created, so the first flush builds it on the GL thread.
	 */
	private int program = -1;

	/**
	 * These attribute and uniform locations are filled by createProgram and used by every flush.
	 */
	private int positionLocation;

	private int texCoordLocation;

	private int lightLocation;

	private int coverLocation;

	private int mvMatrixLocation;

	/**
	 * The index buffer never changes, so it is built once here; the vertex buffer is only
	 * allocated and gets refilled on each flush.
	 */
	public SpriteBatchRenderer(SceneRenderer ctx)
	{
		context = ctx;

		// Direct buffers passed to GL must use the platform's byte order.
		ByteOrder bo = ByteOrder.nativeOrder();

		vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(bo).asFloatBuffer();

		// Quad i uses vertices 4i..4i+3 and forms triangles (0,1,2) and (0,2,3); for i = 1 that
		// gives 4,5,6,4,6,7. The largest index, 8191, still fits in a short.
		for (int i = 0; i < 2048; i++)
		{
			int indx = i * 6;
			short vindx = (short)(i * 4);

			indexData[indx + 0] = (short)(vindx + 0);
			indexData[indx + 1] = (short)(vindx + 1);
			indexData[indx + 2] = (short)(vindx + 2);
			indexData[indx + 3] = (short)(vindx + 0);
			indexData[indx + 4] = (short)(vindx + 2);
			indexData[indx + 5] = (short)(vindx + 3);
		}

		indexBuffer = ByteBuffer.allocateDirect(indexData.length * 2).order(bo).asShortBuffer();
		indexBuffer.put(indexData);
		indexBuffer.position(0);
	}

	/**
	 * Draws every pending quad with one glDrawElements using the batch's texture, blend mode,
	 * filtering and clip, then empties the batch.
	 */
	private void flush()
	{
		// An empty batch makes no GL calls, so callers can flush freely before changing GL state.
		if (batchQuadCount == 0)
		{
			return;
		}

		BaseTexture texture = batchTexture;

		// Colour-only batches have no texture and skip binding; if binding fails, the pending
		// quads are dropped without being drawn.
		if (texture != null && !context.bindTexture(texture, batchFiltering))
		{
			batchQuadCount = 0;
			batchTexture = null;
			batchClip = null;
			return;
		}

		drawCalls++;

		GLES20.glEnable(GLES20.GL_BLEND);

		// blend mode 0 is normal alpha blending, anything else is additive
		if (batchBlendMode == 0)
		{
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		else
		{
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		}

		// If projection[5] is -2/800, h is 800; a clip at y=100 with height 200 then gives scissor
		// y = 800 - 100 - 200 = 500, turning a top-left origin into GL's bottom-left origin.
		if (batchClip != null && batchClip.getArea() > 0)
		{
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			int h = (int)Math.round(-2.0 / projection[5]);
			int x = (int)batchClip.x;
			int y = (int)batchClip.y;
			int w = (int)batchClip.width;
			int h2 = (int)batchClip.height;
			GLES20.glScissor(x, h - y - h2, w, h2);
		}

		if (program == -1)
			createProgram();

		GLES20.glUseProgram(program);

		GLES20.glUniformMatrix4fv(mvMatrixLocation, 1, false, projection, 0);

		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		GLES20.glEnableVertexAttribArray(lightLocation);
		GLES20.glEnableVertexAttribArray(coverLocation);

		vertexBuffer.position(0);
		// Copies only the floats in use: 12 floats x 4 vertices per quad.
		vertexBuffer.put(vertexData, 0, 12 * batchQuadCount * 4);
		// Each vertex is 12 floats (48 bytes): position at 0, texture coordinates at 2, light at
		// 4, cover at 8. The buffer position is set before each call because it selects where that
		// attribute starts.
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 12 * 4, vertexBuffer.position(0));
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 12 * 4, vertexBuffer.position(2));
		GLES20.glVertexAttribPointer(lightLocation, 4, GLES20.GL_FLOAT, false, 12 * 4, vertexBuffer.position(4));
		GLES20.glVertexAttribPointer(coverLocation, 4, GLES20.GL_FLOAT, false, 12 * 4, vertexBuffer.position(8));

		// Six indices per quad, taken from the prebuilt index buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, batchQuadCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		GLES20.glDisableVertexAttribArray(lightLocation);
		GLES20.glDisableVertexAttribArray(coverLocation);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		if (batchClip != null && batchClip.getArea() > 0)
		{
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}

		// Blend mode and filtering are not reset here, so the next quad's state check compares
		// against the last drawn batch.
		batchQuadCount = 0;
		batchTexture = null;
		batchClip = null;
	}

	/**
	 * Builds the quad shader pair, whose fragment colour is texture x light + cover. On link
	 * failure the program is deleted and left as 0, and the locations are then read from program
	 * 0.
	 */
	private void createProgram()
	{
		String vertexShader = "attribute vec2 aVertexPosition;" +
				"attribute vec2 aTextureCoord;" +
				"attribute vec4 aLight;" +
				"attribute vec4 aCover;" +
				"attribute float aAlpha;" +
				"uniform mat4 uMVMatrix;" +
				"varying vec2 vTextureCoord;" +
				"varying vec4 vLight;" +
				"varying vec4 vCover;" +
				"void main(void) {" +
				"    gl_Position = uMVMatrix * vec4(aVertexPosition, 1.0, 1.0);" +
				"    vTextureCoord = aTextureCoord;" +
				"    vLight = aLight;" +
				"    vCover = aCover;" +
				"}";
		String fragmentShader = "precision mediump float;" +
				"uniform sampler2D uSampler;" +
				"varying vec2 vTextureCoord;" +
				"varying vec4 vLight;" +
				"varying vec4 vCover;" +
				"void main(void) {" +
				"    gl_FragColor = texture2D(uSampler, vTextureCoord) * vLight + vCover;" +
				"}";
		int vs = ShaderCompiler.compileShader(vertexShader, GLES20.GL_VERTEX_SHADER);
		int fs = ShaderCompiler.compileShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == 0)
		{
			GLES20.glDeleteProgram(program);
			program = 0;
		}

		GLES20.glUseProgram(program);
		positionLocation = GLES20.glGetAttribLocation(program, "aVertexPosition");
		texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
		lightLocation = GLES20.glGetAttribLocation(program, "aLight");
		coverLocation = GLES20.glGetAttribLocation(program, "aCover");
		mvMatrixLocation = GLES20.glGetUniformLocation(program, "uMVMatrix");
	}

	/**
	 * After this, render would throw NullPointerException when it reaches the context.
	 */
	public void release()
	{
		context = null;
	}

	/**
	 * Value from the previous completed frame, not the one in progress.
	 */
	public int getLastDrawCalls()
	{
		return lastDrawCalls;
	}

	public int getLastQuadCount()
	{
		return lastQuadCount;
	}

	/**
	 * the main Rendering function
	 * @param stage the stage to render
	 * @param ps   a 16 elements Array
	 */
	public void render(final Stage stage, final float[] ps)
	{
		// Per frame: clear to the stage background, render the top-level children in order, flush
		// the remaining batch, then let the context flush textures. Quad counts are published as
		// lastQuadCount only after the frame completes.
		frameQuadCount = 0;
		projection = ps;

		float[] bg = stage.background;
		GLES20.glClearColor(bg[0], bg[1], bg[2], 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Saves the previous frame's count before resetting it, so getLastDrawCalls reports a
		// whole frame.
		lastDrawCalls = drawCalls;
		drawCalls = 0;

		List children = stage.children;
		int length = children.size();

		for (int i = 0; i < length; i++)
		{
			DisplayObject dop = (DisplayObject)children.get(i);
			renderNode(dop);
		}

		flush();

		context.flushTextures();

		lastQuadCount = frameQuadCount;
		frameQuadCount = 0;
	}

	/**
	 * Rendering one dispaly node
	 * @param top  The top object to be rendered
	 */
	@SuppressWarnings("unchecked")
	public void renderNode(final DisplayObject top)
	{
		boolean maskRender = false;

		// An invisible node skips its whole subtree, including its mask.
		if (top.isWorldVisible() == false)
			return;

		if (top.mask != null)
		{
			if (top.mask.isVisible())
				maskRender = true;
		}

		// The mask is drawn with colour writes off so it only sets stencil value 1 where it
		// covers. Later fragments of this subtree are then tested with maskStencilFunction against
		// 1. Flushing first makes the pending quads draw under the old stencil state.
		if (maskRender)
		{
			//mask, but will not be render to screen
			flush();
			GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_STENCIL_TEST);
			GLES20.glStencilFunc(GLES20.GL_ALWAYS, 0x01, 0x01); //CompareFunction.ALWAYS

			// All three operations are REPLACE, so every mask fragment writes 1 whether or not the
			// stencil or depth test passes.
			GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE); //donot keep stencil buffer

				GLES20.glColorMask(false, false, false, false);
				renderNode(top.mask);
				flush();
			GLES20.glColorMask(true, true, true, true);

			// KEEP stops the masked content from changing the stencil values the mask wrote.
			GLES20.glStencilFunc(top.maskStencilFunction, 1, 0x01);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		}

		// A node is added before its children, so the children draw on top of it.
		if (top instanceof Quad)
		{
			addColorQuad((Quad)top);
		}
		else if (top instanceof TexturedQuad)
		{
			addTexturedQuad((TexturedQuad)top);
		}
		else if (top instanceof TexturedNode)
		{
			// custom render
			renderCustom((TexturedNode)top);
		}

		if (top instanceof DisplayContainer)
		{
			DisplayContainer ctn = (DisplayContainer)top;
			List children = ctn.children;
			int length = children.size();

			for (int i = 0; i < length; i++)
			{
				DisplayObject child = (DisplayObject)children.get(i);

				// The mask child is skipped here because it has already been drawn into the
				// stencil only.
				if (child != top.mask)
					renderNode(child);
			}
		}

		// Flushing before the stencil test is disabled keeps the masked quads clipped.
		if (maskRender)
		{
			// restore stencil here
			flush();
			GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		}
	}

	/**
	 * Invoke the custom render method of TexturedNode
	 * @param node
	 */
	private void renderCustom(final TexturedNode node)
	{
		// Flushes first so the custom drawing lands after every quad queued before it, then counts
		// as one draw call.
		flush();

		if (context.isRegistered(node) == false)
			context.register(node);

		// A non-null renderTarget overrides the node's own world clip rectangle; a clip with zero
		// area disables scissoring.
		Rectangle clip = context.renderTarget;

		if (clip == null)
		{
			clip = node.getWorldClipRect();
		}

		boolean hasClip = clip.getArea() > 0;

		if (hasClip)
		{
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			int h = (int)Math.round(-2.0 / projection[5]);
			int x = (int)clip.x;
			int y = (int)clip.y;
			int w = (int)clip.width;
			int h2 = (int)clip.height;
			GLES20.glScissor(x, h - y - h2, w, h2);
		}

		node.render(context, projection);

		if (hasClip)
		{
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}

		drawCalls++;
	}

	/**
	 * add a new quad to current batch
	 * @param quad
	 */
	private void addColorQuad(final Quad quad)
	{
		int iBlendMode;
		int iFilter;

		// The render target's clip, when set, overrides the quad's own clip for batching and
		// scissoring.
		Rectangle clip = context.renderTarget;

		if (clip == null)
			clip = quad.getWorldClipRect();

		iBlendMode = quad.blendMode;

		iFilter = quad.getFiltering();

		// check if need flush

		// vertice overflow
		if (batchQuadCount >= 2048)
		{
			// When the batch is full the other state checks are skipped, since the flush starts a
			// new batch anyway.
			flush();
		}
		else
		{
			// blend mode changed
			if (batchBlendMode != -1 && batchBlendMode != iBlendMode)
			{
				flush();
			}
			else if (batchFiltering != iFilter)
			{
				// filtering changed
				flush();
			}
			else if (batchClip != null && batchClip.almostEquals(clip) == false)
			{
				// clip changed
				flush();
			}
		}

		// myVertices holds the four corners in local space as x,y pairs; myCovers holds an RGBA
		// colour per corner.
		float texCoords[] = quad.myVertices;
		float colors[] = quad.myCovers;
		float ax = texCoords[0];
		float ay = texCoords[1];
		float bx = texCoords[2];
		float by = texCoords[3];
		float cx = texCoords[4];
		float cy = texCoords[5];
		float dx = texCoords[6];
		float dy = texCoords[7];
		float ma;
		float mb;
		float mc;
		float md;
		float mx;
		float my;
		float tmp[] = quad.getWorldTransform();

		// The context's 2x3 affine matrix is pre-multiplied onto the world transform. For example,
		// an identity transform with tx = 10 gives ma=1, mb=0, mx=10, so a corner at (5,5) maps to
		// (15,5).
		if (context.matrix != null)
		{
			ma = context.matrix[0] * tmp[0] + context.matrix[1] * tmp[3];
			mb = context.matrix[0] * tmp[1] + context.matrix[1] * tmp[4];
			mx = context.matrix[0] * tmp[2] + context.matrix[1] * tmp[5] + context.matrix[2];

			mc = context.matrix[3] * tmp[0] + context.matrix[4] * tmp[3];
			md = context.matrix[3] * tmp[1] + context.matrix[4] * tmp[4];
			my = context.matrix[3] * tmp[2] + context.matrix[4] * tmp[5] + context.matrix[5];
		}
		else
		{
			ma = tmp[0];
			mc = tmp[3];
			mb = tmp[1];
			md = tmp[4];
			mx = tmp[2];
			my = tmp[5];
		}

		float alpha = quad.getWorldAlpha();

		// 48 floats per quad, the same as 12 floats x 4 vertices.
		int index = batchQuadCount * 24 * 2;

		/// vertex 0
		vertexData[index + 0] = ax * ma + ay * mb + mx; // x
		vertexData[index + 1] = ax * mc + ay * md + my; // y

		// light
		vertexData[index + 4] = 0;
		// Zero light turns texture x light + cover into just the cover colour, so no texture is
		// sampled into the result.
		vertexData[index + 5] = 0;
		vertexData[index + 6] = 0;
		vertexData[index + 7] = 0;

		// cover
		vertexData[index + 8] = colors[0];
		vertexData[index + 9] = colors[1];
		vertexData[index + 10] = colors[2];
		// World alpha scales only the cover alpha for colour quads.
		vertexData[index + 11] = colors[3] * alpha;

		/// vertex 1
		index += 12;
		vertexData[index + 0] = bx * ma + by * mb + mx; // x
		vertexData[index + 1] = bx * mc + by * md + my; // y

		// light
		vertexData[index + 4] = 0;
		vertexData[index + 5] = 0;
		vertexData[index + 6] = 0;
		vertexData[index + 7] = 0;

		// cover
		vertexData[index + 8] = colors[4];
		vertexData[index + 9] = colors[5];
		vertexData[index + 10] = colors[6];
		vertexData[index + 11] = colors[7] * alpha;

		/// vertex 2
		index += 12;
		vertexData[index + 0] = cx * ma + cy * mb + mx; // x
		vertexData[index + 1] = cx * mc + cy * md + my; // y

		// light
		vertexData[index + 4] = 0;
		vertexData[index + 5] = 0;
		vertexData[index + 6] = 0;
		vertexData[index + 7] = 0;

		// cover
		vertexData[index + 8] = colors[8];
		vertexData[index + 9] = colors[9];
		vertexData[index + 10] = colors[10];
		vertexData[index + 11] = colors[11] * alpha;

		/// vertex 3
		index += 12;
		vertexData[index + 0] = dx * ma + dy * mb + mx; // x
		vertexData[index + 1] = dx * mc + dy * md + my; // y

		// light
		vertexData[index + 4] = 0;
		vertexData[index + 5] = 0;
		vertexData[index + 6] = 0;
		vertexData[index + 7] = 0;

		// cover
		vertexData[index + 8] = colors[12];
		vertexData[index + 9] = colors[13];
		vertexData[index + 10] = colors[14];
		vertexData[index + 11] = colors[15] * alpha;

		// The batch takes this quad's state so the next quad can be compared against it.
		batchBlendMode = iBlendMode;
		batchClip = clip;
		batchFiltering = iFilter;

		// next quad
		batchQuadCount++;
		frameQuadCount++;
	}

	/**
	 * add one TexturedQuad into current batch
	 * @param texturedQuad
	 */
	private void addTexturedQuad(final TexturedQuad texturedQuad)
	{
		// A texture with no bounds is skipped entirely.
		Rectangle frame = texturedQuad.myTexture.getBounds();

		if (frame == null)
			return;

		int iFilter = texturedQuad.getFiltering();
		Rectangle clip = context.renderTarget;

		// test clip
		if (clip == null)
			clip = texturedQuad.getWorldClipRect();

		BaseTexture texture = texturedQuad.myTexture.getTexture();
		int iBlendMode = texturedQuad.blendMode;

		// check if need flush

		// vertice overflow
		if (batchQuadCount >= 2048)
		{
			flush();
		}
		else
		{
			// texture changed
			if (batchTexture != null && batchTexture != texture)
			{
				// Only textured quads can change the batch texture; colour quads keep whatever
				// texture is already batched.
				flush();
			}
			else if (batchBlendMode != -1 && batchBlendMode != iBlendMode)
			{
				// blend mode changed
				flush();
			}
			else if (batchFiltering != iFilter)
			{
				// filtering changed
				flush();
			}
			else if (batchClip != null && batchClip.almostEquals(clip) == false)
			{
				// clip changed
				flush();
			}
		}

		float texCoords[] = texturedQuad.myVertices;
		float ax;
		float ay;
		float bx;
		float by;
		float cx;
		float cy;
		float dx;
		float dy;

		// Without custom vertices the quad spans the frame size clockwise: (0,0), (w,0), (w,h),
		// (0,h), matching the corner order of the UVs below.
		if (texCoords != null)
		{

			ax = texCoords[0];
			ay = texCoords[1];
			bx = texCoords[2];
			by = texCoords[3];
			cx = texCoords[4];
			cy = texCoords[5];
			dx = texCoords[6];
			dy = texCoords[7];

		}
		else
		{
			ax = 0;
			ay = 0;
			bx = frame.width;
			by = 0;
			cx = frame.width;
			dx = 0;
			cy = frame.height;
			dy = cy;
		}

		float ma;
		float mb;
		float mc;
		float md;
		float mx;
		float my;
		float tmp[] = texturedQuad.getWorldTransform();

		if (context.matrix != null)
		{
			ma = context.matrix[0] * tmp[0] + context.matrix[1] * tmp[3];
			mb = context.matrix[0] * tmp[1] + context.matrix[1] * tmp[4];
			mx = context.matrix[0] * tmp[2] + context.matrix[1] * tmp[5] + context.matrix[2];

			mc = context.matrix[3] * tmp[0] + context.matrix[4] * tmp[3];
			md = context.matrix[3] * tmp[1] + context.matrix[4] * tmp[4];
			my = context.matrix[3] * tmp[2] + context.matrix[4] * tmp[5] + context.matrix[5];
		}
		else
		{
			ma = tmp[0];
			mc = tmp[3];
			mb = tmp[1];
			md = tmp[4];
			mx = tmp[2];
			my = tmp[5];
		}

		// Normalise the frame's pixel rectangle into texture coordinates; a 64-pixel frame at x=64
		// in a 256-wide texture gives u from 0.25 to 0.5.
		float width = texture.getWidth();
		float height = texture.getHeight();
		float lights[] = texturedQuad.myLights;
		float covers[] = texturedQuad.myCovers;
		float alpha = texturedQuad.getWorldAlpha();

		int index = batchQuadCount * 12 * 4;

		// Before throwing, records the index and the sprite and parent identities as Crashlytics
		// keys.
		if (batchQuadCount > 50000 || index > 100000)
		{
			com.crashlytics.android.Crashlytics.setLong("vIndex", index);
			com.crashlytics.android.Crashlytics.setString("sprite.name", texturedQuad.name);
			com.crashlytics.android.Crashlytics.setString("sprite", texturedQuad.toString());
			com.crashlytics.android.Crashlytics.setString("parent.name", ((DisplayObject)texturedQuad.parent).name);
			com.crashlytics.android.Crashlytics.setString("parent", texturedQuad.parent.toString());

			if (batchQuadCount > 50000)
				throw new IllegalStateException("too many myQuadCounts=" + batchQuadCount);
			else
				throw new IllegalStateException("The index is too big");
		}

		/// vertex 0
		vertexData[index + 0] = ax * ma + ay * mb + mx; // x
		vertexData[index + 1] = ax * mc + ay * md + my; // y
		vertexData[index + 2] = frame.x / width; // u
		vertexData[index + 3] = frame.y / height; // v

		// light
		vertexData[index + 4] = lights[0];
		vertexData[index + 5] = lights[1];
		vertexData[index + 6] = lights[2];
		// For textured quads world alpha scales the light alpha, which multiplies the texture
		// sample, while the cover is left unchanged.
		vertexData[index + 7] = lights[3] * alpha;

		// cover
		vertexData[index + 8] = covers[0];
		vertexData[index + 9] = covers[1];
		vertexData[index + 10] = covers[2];
		vertexData[index + 11] = covers[3];

		/// vertex 1
		index += 12;
		vertexData[index + 0] = bx * ma + by * mb + mx; // x
		vertexData[index + 1] = bx * mc + by * md + my; // y
		vertexData[index + 2] = (frame.x + frame.width) / width; // u
		vertexData[index + 3] = frame.y / height; // v

		// light
		vertexData[index + 4] = lights[4];
		vertexData[index + 5] = lights[5];
		vertexData[index + 6] = lights[6];
		vertexData[index + 7] = lights[7] * alpha;

		// cover
		vertexData[index + 8] = covers[4];
		vertexData[index + 9] = covers[5];
		vertexData[index + 10] = covers[6];
		vertexData[index + 11] = covers[7];

		/// vertex 2
		index += 12;
		vertexData[index + 0] = cx * ma + cy * mb + mx; // x
		vertexData[index + 1] = cx * mc + cy * md + my; // y
		vertexData[index + 2] = (frame.x + frame.width) / width; // u
		vertexData[index + 3] = (frame.y + frame.height) / height; // v

		// light
		vertexData[index + 4] = lights[8];
		vertexData[index + 5] = lights[9];
		vertexData[index + 6] = lights[10];
		vertexData[index + 7] = lights[11] * alpha;

		// cover
		vertexData[index + 8] = covers[8];
		vertexData[index + 9] = covers[9];
		vertexData[index + 10] = covers[10];
		vertexData[index + 11] = covers[11];

		/// vertex 3
		index += 12;
		vertexData[index + 0] = dx * ma + dy * mb + mx; // x
		vertexData[index + 1] = dx * mc + dy * md + my; // y
		vertexData[index + 2] = frame.x / width; // u
		vertexData[index + 3] = (frame.y + frame.height) / height; // v

		// light
		vertexData[index + 4] = lights[12];
		vertexData[index + 5] = lights[13];
		vertexData[index + 6] = lights[14];
		vertexData[index + 7] = lights[15] * alpha;

		// cover
		vertexData[index + 8] = covers[12];
		vertexData[index + 9] = covers[13];
		vertexData[index + 10] = covers[14];
		vertexData[index + 11] = covers[15];

		// The batch takes this quad's texture and state, so the next quad can be compared against
		// them.
		batchTexture = texture;
		batchBlendMode = iBlendMode;
		batchFiltering = iFilter;
		batchClip = clip;

		// next quad
		batchQuadCount++;
		frameQuadCount++;
	}
}
