/*
 * Draws falling rain as a GPU particle field. totalUpdateVertices builds a buffer of thin textured
 * quads, each with a random x, phase, period and alpha, and rebuilds it only after a size or
 * density change drops the buffers. doRender rotates the node along the wind-tilted fall vector
 * and advances a single uniform. The vertex shader then shifts each quad along y by fract(uData *
 * period + phase) times its travel span, so each drop wraps back to its start. Changes to size,
 * density, enabled state and visibility schedule the rebuild through a deferred action instead of
 * doing it inside the setter. doInit compiles the program, and doRender draws nothing until the
 * buffers exist.
 */
package yo.lib.yogl.stage.cover.rain;

import android.opengl.GLES20;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.BaseTexture;
import app.display.Point2;
import app.display.ShaderCompiler;
import app.display.TexturedNode;
import app.thread.DeferredFunction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class RainSheet extends TexturedNode {

    /**
     * Drop quad size in pixels before DPI scaling. The height also lengthens each drop's travel
     * span.
     */
    private static final int PARTICLE_WIDTH = 1;
    private static final int PARTICLE_HEIGHT = 64;
    /**
     * Scales wind speed into the horizontal part of the fall vector, whose vertical part is fixed
     * at 600 before DPI scaling.
     */
    private static final float PIXELS_PER_METER = 60;

    private static final float DROP_SPEED = 10;
    /**
     * Number of tiles assumed across the particle texture width. Only the first tile is sampled.
     */
    private static final int PARTICLE_TILE_COUNT = 16;
    private static final int QUAD_VERTEX_COUNT = 4;
    /**
     * Floats per vertex: position x,y, texture u,v, phase, period, travel span and alpha. This
     * order matches the attribute pointer offsets in doRender.
     */
    private static final int VERTEX_LENGTH = 8;
    /**
     * k = uData * aPeriod + aOrtOffset gives each drop its own rate and phase. fract(k) * aDeltaY
     * - aDeltaY / 2 moves the drop across a span centred on its base y, and the drop jumps back
     * when fract wraps.
     */
    private static final String vsSource =
            "attribute vec2 aVertexPosition;attribute vec2 aTexCoord;" +
            "attribute float aOrtOffset;" +
            "attribute float aPeriod;" +
            "attribute float aDeltaY;" +
            "attribute float aAlpha;" +
            "varying float vAlpha;"+
            "uniform float uData;" +
            "uniform mat4 uMVMatrix;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
                "    float k = uData * aPeriod + aOrtOffset;" +
                "    float y = aVertexPosition.y + fract(k) * aDeltaY - aDeltaY / 2.0;" +
                "    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1, 1);" +
                "    vTexCoord = aTexCoord;" +
                "    vAlpha = aAlpha;" +
            "}";
    /**
     * Texture colour with its alpha multiplied by the node alpha (uAlpha) and the per-drop alpha
     * (vAlpha); rgb is left unchanged.
     */
    private static final String fsSource =
            "precision mediump float;" +
                    "varying vec2 vTexCoord;" +
                    "uniform sampler2D uTexture;" +
                    "uniform float uAlpha;"+
                    "varying float vAlpha;"+
                    "void main() {" +
                    "    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vec3(1, 1, 1), uAlpha * vAlpha);"+
                    "}";

    private final BaseTexture myTexture;

    private FloatBuffer myVertexBuffer;
    private ShortBuffer myIndexBuffer;

    private int myVertexPositionId;
    private int myTexCoordId;
    private int myOrtOffsetId;

    private int myPeriodId;
    private int myDeltaYId;
    private int myAlphaId;
    private int myMatrixUniform;
    private int myDataUniform;
    private int myAlphaUniform;

    /**
     * Diagonal of the last size in pixels, used as both width and height of a square particle
     * field, so the field still covers the box after rotation. While it is zero, no buffers are
     * built.
     */
    private int myLength = 0;
    private float myDensity = 1;

    private float myWindSpeedMs = 0;
    private boolean myIsPlay = false;
    private boolean myIsEnabled = true;
    /**
     * Accumulated play time in time-scaled milliseconds. It stays frozen while play is off.
     */
    private long myTime = 0;
    private long myPrevTime = 0;

    /**
     * Amount subtracted from speed * myTime so that a change of speed does not make uData jump.
     */
    private float myXCorrection = 0;

    private float myLastSpeedPps = 0;

    private int myShader = 0;

    /**
     * Device density relative to 560 dpi. For example, 280 dpi gives 0.5, which halves the drop
     * size and quadruples the drop count through the division by its square.
     */
    private float myDpiScale = 1f;

    /**
     * Builds buffers only while enabled and visible. setEnabled and setVisible(true) defer it
     * again, so a skipped build is retried.
     */
    private final Runnable validate = new Runnable() {
        @Override
        public void run() {
            if (!myIsEnabled) return;
            if (!isVisible()) return;
            totalUpdateVertices();
        }
    };

    private DeferredFunction myValidateAction;


    public RainSheet(BaseTexture texture) {
        myValidateAction = new DeferredFunction(validate, "RainSheet");
        myTexture = texture;
        myDpiScale = (float)DeviceConfig.densityDpi / 560;
    }

    /**
     * Compiles both shaders, links the program and caches the attribute and uniform locations that
     * doRender uses. It makes GL calls, so a current GL context is needed.
     */
    private void createProgramAndUpload() {

        int vertexShader = ShaderCompiler.compileShader(vsSource, GLES20.GL_VERTEX_SHADER);
        int fragShader = ShaderCompiler.compileShader(fsSource, GLES20.GL_FRAGMENT_SHADER);

        myShader = GLES20.glCreateProgram();
        GLES20.glAttachShader(myShader, vertexShader);
        GLES20.glAttachShader(myShader, fragShader);
        GLES20.glLinkProgram(myShader);
        GLES20.glUseProgram(myShader);

        myVertexPositionId = GLES20.glGetAttribLocation(myShader, "aVertexPosition");
        myTexCoordId = GLES20.glGetAttribLocation(myShader, "aTexCoord");
        myOrtOffsetId = GLES20.glGetAttribLocation(myShader, "aOrtOffset");
        myPeriodId = GLES20.glGetAttribLocation(myShader, "aPeriod");
        myDeltaYId = GLES20.glGetAttribLocation(myShader, "aDeltaY");
        myAlphaId = GLES20.glGetAttribLocation(myShader, "aAlpha");

        myMatrixUniform = GLES20.glGetUniformLocation(myShader, "uMVMatrix");
        myDataUniform = GLES20.glGetUniformLocation(myShader, "uData");
        myAlphaUniform = GLES20.glGetUniformLocation(myShader, "uAlpha");


    }

    private void invalidate() {
        myValidateAction.defer();
    }

    /**
     * Unlike invalidate(), this also drops the buffers, because totalUpdateVertices does nothing
     * while both buffers exist.
     */
    private void invalidateBuffers() {
        myVertexBuffer = null;
        myIndexBuffer = null;
        myValidateAction.defer();
    }

    private void totalUpdateVertices() {
        // Nothing to do when there is no size yet or the buffers are already built.
        if (myLength == 0) return;
        if (myVertexBuffer != null && myIndexBuffer != null) return;
        long time = System.currentTimeMillis();
        float tu = AppLog.timeScale;
        int length = myLength;
        float len = myLength;
        float height = length;
        // Drop count scales with field area and density. For example, length 1000 and density 1
        // give ceil(1000 * 1000 * 0.002) = 2000. That is divided by dpi squared and capped at
        // 16384 quads, so every vertex index fits an unsigned short.
        double pixelCount = Math.ceil(len*height*0.002f* myDensity);
        float dpi = myDpiScale;
        int vertexCount = Math.min((int)(pixelCount / (dpi * dpi)), 65536 / QUAD_VERTEX_COUNT);
        float w2 = myDpiScale * PARTICLE_WIDTH/2;
        float h = myDpiScale * PARTICLE_HEIGHT;
        Point2 p0 = new Point2(-w2, 0);
        Point2 p1 = new Point2(w2, 0);
        Point2 p2 = new Point2(-w2, h);
        Point2 p3 = new Point2(w2, h);
        // Texture u width of one tile: the tile pixel width over its power-of-two padded width,
        // divided by the tile count. At dpi 1, width = 1 * 16 = 16, which is padded to 16, so tw =
        // 16 / 16 / 16 = 1/16.
        int width = (int)(w2*2 * PARTICLE_TILE_COUNT);
        int nextPowerOfTwo = getNextPowerOfTwo(width);
        float tw = width / (float)(nextPowerOfTwo) / PARTICLE_TILE_COUNT;
        float[] vertex = new float[vertexCount * QUAD_VERTEX_COUNT * VERTEX_LENGTH];
        int index = 0;
        for (int i = 0; i < vertexCount; i++) {
            float speedFactor = (float)Math.random();
            // always the first tile
            float tx = tw * 0;
            float txm = tx + tw;
            // Random x across the field, centred on 0. The travel span is the field length plus
            // one drop height, so a drop moves fully past the field before it wraps.
            float offsetX = (float) (Math.random()*length - (double)len / 2.0f);
            float ty = 0;
            float dty = len + h;
            float ortOffset = (float)Math.random();
            // Rate per unit of uData is (2 + 2 * speedFactor) / (1000 * dty). A drop with
            // speedFactor near 1 cycles up to twice as fast as one near 0.
            float period = 1.0f / (1000.0f * dty / (speedFactor * 2 + 2));
            // Per-drop alpha between 0.5 and 1.
            float a = (float) (Math.random() * 0.5 + 0.5);
            // Each drop has four vertices: bottom-left, bottom-right, top-left and top-right. They
            // share every attribute except position and u,v.
            vertex[index++] = offsetX + p0.x;
            vertex[index++] = ty + p0.y;
            vertex[index++] = tx;
            vertex[index++] = 0;
            vertex[index++] = ortOffset;
            vertex[index++] = period;
            vertex[index++] = dty;
            vertex[index++] = a;

            vertex[index++] = offsetX + p1.x;
            vertex[index++] = ty + p1.y;
            vertex[index++] = txm;
            vertex[index++] = 0;
            vertex[index++] = ortOffset;
            vertex[index++] = period;
            vertex[index++] = dty;
            vertex[index++] = a;

            vertex[index++] = offsetX + p2.x;
            vertex[index++] = ty + p2.y;
            vertex[index++] = tx;
            vertex[index++] = 1;
            vertex[index++] = ortOffset;
            vertex[index++] = period;
            vertex[index++] = dty;
            vertex[index++] = a;

            vertex[index++] = offsetX + p3.x;
            vertex[index++] = ty + p3.y;
            vertex[index++] = txm;
            vertex[index++] = 1;
            vertex[index++] = ortOffset;
            vertex[index++] = period;
            vertex[index++] = dty;
            vertex[index++] = a;
        }

        short[] indices = new short[vertexCount * 6];
        index = 0;
        int offset = 0;
        // Two triangles per quad, (0,1,2) and (1,3,2), giving six indices per drop.
        for (int i = 0; i < vertexCount; i++) {
            indices[index++] = (short)(offset + 0);
            indices[index++] = (short)(offset + 1);
            indices[index++] = (short)(offset + 2);

            indices[index++] = (short)(offset + 1);
            indices[index++] = (short)(offset + 3);
            indices[index++] = (short)(offset + 2);
            offset += QUAD_VERTEX_COUNT;
        }

        // GLES20 client-side arrays require direct buffers in native byte order.
        ByteOrder nativeOrder = ByteOrder.nativeOrder();
        myIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(nativeOrder).asShortBuffer();
        myIndexBuffer.put(indices); myIndexBuffer.position(0);

        myVertexBuffer = ByteBuffer.allocateDirect(vertex.length * 4).order(nativeOrder).asFloatBuffer();
        myVertexBuffer.put(vertex); myVertexBuffer.position(0);
    }

    @Override
    protected void doDispose() {
        // setEnabled(false) defers a validate, and cancel() then drops it along with any earlier
        // pending one before the action is disposed.
        setEnabled(false);
        myValidateAction.cancel();
        myValidateAction.dispose();
        myValidateAction = null;
        super.doDispose();

    }

    @Override
    public void doInit() {
        // Starts the clock at init so the first rendered frame has a small dt.
        myPrevTime = (long)(System.currentTimeMillis() / (double)AppLog.timeScale);

        createProgramAndUpload();
        // The deferred validate builds the buffers later, once the program exists.
        invalidateBuffers();
    }

    @Override
    public void doRender(float[] matrix) {
        // Draws nothing until the buffers exist and the texture binds.
        if (!isVisible()) return;
        if (myVertexBuffer == null || myIndexBuffer == null) return;
        if (!bindBaseTexture(myTexture, 1)) return;

        long time;

        GLES20.glUseProgram(myShader);
        GLES20.glUniformMatrix4fv(myMatrixUniform, 1, false, matrix, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // speed vector
        float angle;
        float speed;
        // The fall vector has x from wind and y fixed at 600, both scaled by DPI. The node is
        // rotated by atan2(-x, y), and drops advance at the vector's length. At wind 5 and dpi 1:
        // x = 300, y = 600, speed ≈ 670.8 and angle ≈ -0.464 rad.
        float x = myWindSpeedMs * PIXELS_PER_METER * myDpiScale;
        float y = 600 * myDpiScale;
        angle = (float)Math.atan2(-x, y);
        speed = (float)Math.sqrt(x*x + y*y);
        setRotation(angle);
        time = System.currentTimeMillis();
        // Wall time divided by AppLog.timeScale. While paused, time stays at myPrevTime, so dt is
        // 0 and myTime freezes.
        time = (long)(time / (double)AppLog.timeScale);
        time = myIsPlay ? time : myPrevTime;
        int dt = (int)(time - myPrevTime);
        myPrevTime  = time;
        if (myTime < 0) myTime = 0;
        myTime += dt;
        if (myTime > 0xFFFFFFF) myTime = 0;
        // On a speed change, myXCorrection grows by dv * myTime, so uData keeps its current value
        // and only its rate changes. For example, at myTime 1000, going from speed 600 to 700 adds
        // 100000 to the correction: 700 * 1000 - 100000 = 600 * 1000.
        if (myLastSpeedPps != speed) {
            float dv = speed - myLastSpeedPps;
            myLastSpeedPps = speed;
            myXCorrection += dv * myTime;
        }
        GLES20.glUniform1f(myDataUniform, speed * myTime - myXCorrection);
        GLES20.glUniform1f(myAlphaUniform, getAlpha());

        GLES20.glEnableVertexAttribArray(myVertexPositionId);
        GLES20.glEnableVertexAttribArray(myTexCoordId);
        GLES20.glEnableVertexAttribArray(myOrtOffsetId);
        GLES20.glEnableVertexAttribArray(myPeriodId);
        GLES20.glEnableVertexAttribArray(myDeltaYId);
        GLES20.glEnableVertexAttribArray(myAlphaId);

        // Each attribute reads the interleaved buffer at its own float offset with a stride of 32
        // bytes.
        GLES20.glVertexAttribPointer(myVertexPositionId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(0));
        GLES20.glVertexAttribPointer(myTexCoordId, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(2));
        GLES20.glVertexAttribPointer(myOrtOffsetId, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(4));
        GLES20.glVertexAttribPointer(myPeriodId, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(5));
        GLES20.glVertexAttribPointer(myDeltaYId, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(6));
        GLES20.glVertexAttribPointer(myAlphaId, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, myVertexBuffer.position(7));

        // The index count is the index buffer capacity, six per drop.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, myIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, myIndexBuffer);
        GLES20.glDisableVertexAttribArray(myVertexPositionId);
        GLES20.glDisableVertexAttribArray(myTexCoordId);
        GLES20.glDisableVertexAttribArray(myOrtOffsetId);
        GLES20.glDisableVertexAttribArray(myPeriodId);
        GLES20.glDisableVertexAttribArray(myDeltaYId);
        GLES20.glDisableVertexAttribArray(myAlphaId);
    }

    public boolean getEnabled() {
        return myIsEnabled;
    }

    public void setDensity(float density) {
        if (myDensity == density) return;
        myDensity = density;
        invalidateBuffers();
    }

    public void setEnabled(boolean value) {
        if (myIsEnabled == value) return;
        myIsEnabled = value;
        invalidate();
    }

    /**
     * Read only in doRender; turning play off freezes the clock.
     */
    public void setPlay(boolean value) {
        if (myIsPlay == value) return;
        myIsPlay = value;
    }

    public void setSize(int width, int height) {
        // Stores the diagonal; for example, 1080 x 1920 gives 2202. Buffers are rebuilt only when
        // this value changes.
        int len = (int)Math.sqrt(width*width + height*height);
        if (myLength == len) return;
        myLength = len;
        invalidateBuffers();
    }

    @Override
    public void setVisible(boolean value) {
        if (isVisible() == value) return;
        super.setVisible(value);
        // Becoming visible schedules a validate, because validate skips its build while the sheet
        // is hidden.
        if (value) invalidate();
    }

    public void setWindSpeedMs(float speed) {
        // Takes effect on the next render and leaves the buffers as they are.
        if (myWindSpeedMs == speed) return;
        myWindSpeedMs = speed;
    }

    // rounds v up to the next power of two
    private static int getNextPowerOfTwo(int v) {
        // Powers of two map to themselves: 16 stays 16 and 17 becomes 32.
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;
        return v;
    }
}
