/*
 * Base node of a 2D scene tree: it holds local position, pivot, scale, rotation, alpha,
 * visibility, clip rect and color matrix, and works out world-space values from the parent chain
 * only when they are read. Setters ignore changes smaller than EPS and only mark the matching
 * world value out of date. The world getters recompute on read by first pulling the parent's world
 * value, so one read can walk up to the root. Each object is bound at construction to the
 * ThreadController registered for its creating thread, and setStage and updateTransform check the
 * calling thread against it. Empty do* hooks are left for subclasses, and lazily created Signals
 * let listeners follow add, remove, stage and transform events.
 */
package app.display;

import android.opengl.GLES20;
import android.os.Looper;

import app.color.ColorMatrix;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.thread.ThreadController;
import app.thread.ThreadRegistry;
import app.ui.box.DisplayDumper;
import app.ui.box.DisplayUtil;

import java.util.ArrayList;

public class DisplayObject {
    /**
     * Float setters treat any change smaller than this as no change, so tiny jitter does not
     * invalidate cached world values.
     */
    protected static final float EPS = 0.00000001f;

    public String name;
    public DisplayContainer parent;
    public float distance;
    public float pseudoZ;

    public Stage stage;
    private float myX;
    private float myY;
    private float myPivotX;
    private float myPivotY;
    private float myScaleX;
    private float myScaleY;
    private float myRotation;
    protected float myAlpha;
    protected int myColor;
    private boolean myIsVisible;
    protected boolean myRenderable;
    private boolean myWorldVisible;
    public DisplayObject mask;
    public Rectangle myClipRect;
    protected Rectangle myHitRect;
    public boolean buttonMode;
    /**
     * Stencil compare function for masking, using the GLES20 constants; it defaults to GL_EQUAL in
     * the constructor.
     */
    public int maskStencilFunction;
    public boolean myIsDisposed;
    /**
     * Null means no color matrix; requestColorTransform creates an identity matrix on first use,
     * and setColor and setColorLight write into it in place.
     */
    protected float[] myColorTransform;
    protected float[] myCompositeColorTransform;

    /**
     * A single instance is updated in place, so every call to getWorldClipRect returns this same
     * object.
     */
    private Rectangle myWorldClipRect;
    protected boolean myWorldClipRectOutOfDate;
    private float[] myCustomTransform;
    /**
     * Row-major 3x3 affine matrix filled in place: indices 0,1,2 are a, b, tx; 3,4,5 are c, d, ty;
     * 6,7,8 stay 0, 0, 1.
     */
    protected final float[] myWorldTransform;
    protected boolean myWorldVisibleOutOfDate;

    private float myWorldAlpha;
    protected boolean myWorldAlphaOutOfDate;
    protected boolean myWorldTransformOutOfDate;
    /**
     * Gates doUpdateTransform in updateTransform; it is false by default, so a subclass must set
     * it to get the hook called.
     */
    protected boolean myUpdateIsEnable;

    protected boolean myColorTransformInvalid;

    protected Thread myThread;
    private ThreadController myThreadController;

    private Signal onAdded;
    private Signal onAddedToStage;
    private Signal onRemoved;
    private Signal onRemovedFromStage;
    private Signal onWorldTransformChange;

    /**
     * Static, so the bad-thread report in updateTransform is logged at most once across all
     * instances, not once per object.
     */
    private static boolean ourReported;

    /**
     * Binds the object to the controller of the creating thread and throws if none is registered.
     * When AppLog.checkThreads is on, creating it on the Android main looper thread also throws
     * unless that controller reports isAnyThread. Every world cache starts out of date, so the
     * first read computes it.
     */
    public DisplayObject() {
        distance = Float.NaN;
        pseudoZ = Float.NaN;
        myClipRect = null;
        myIsDisposed = false;

        parent = null;
        stage = null;
        myHitRect = null;
        buttonMode = false;
        maskStencilFunction = GLES20.GL_EQUAL;
        myScaleX = 1.0f;
        myScaleY = 1.0f;
        myRotation = 0;
        myAlpha = 1;
        myColor = 0;
        myIsVisible = true;
        myRenderable = false;
        myWorldVisible = true;
        myWorldVisibleOutOfDate = true;
        myWorldClipRect = new Rectangle(0, 0, 0, 0);
        myWorldClipRectOutOfDate = true;
        myCustomTransform = null;
        myWorldTransform = Matrices.identity3();
        myWorldTransformOutOfDate = true;
        myWorldAlpha = 1;
        myWorldAlphaOutOfDate = true;
        myUpdateIsEnable = false;
        myColorTransformInvalid = false;
        myThread = Thread.currentThread();
        myThreadController = ThreadRegistry.forThread(Thread.currentThread());
        if (myThreadController == null) {
            throw new RuntimeException("ThreadController not found for current thread=" + Thread.currentThread());
        }
        if (AppLog.checkThreads) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!myThreadController.isAnyThread()) {
                    throw new RuntimeException("PIXI.DisplayObject created on main thread");
                }
            }
        }
    }

    /**
     * Called once the node has been added. For a TexturedQuad whose base texture is not registered
     * with its own manager, it throws with the path and hash of each registered texture to aid
     * diagnosis. Otherwise it runs the doAdded hook first and then notifies onAdded listeners.
     */
    public void afterAdded() {
        if (this instanceof TexturedQuad) {
            TexturedQuad quad  = (TexturedQuad)this;
            if (quad.getTexture() != null) {
                BaseTexture baseTexture = quad.getTexture().getTexture();
                if (baseTexture.getManager().isRegistered(baseTexture) == false) {
                    String textureDesc = "";
                    ArrayList<BaseTexture> baseTextures = baseTexture.getManager().getTextures();
                    int n = baseTextures.size();
                    for (int i = 0; i < n; i++) {
                        BaseTexture tex = baseTextures.get(i);
                        textureDesc += "texture, path=" + tex.getPath() + ", hash=" + tex.hashCode() + "\n";
                    }
                    String errorDesc =
                        "texture is not registered, texture.path=" + baseTexture.getPath() + ", disposed=" + baseTexture.isDisposed()
                        + ", baseTexture=" + baseTexture.hashCode();
                    errorDesc += "\ntextures...\n" + textureDesc;
                    throw new RuntimeException(errorDesc);
                }
            }
        }
        doAdded();
        if (onAdded != null) {
            onAdded.dispatch(null);
        }
    }

    /**
     * Runs the subclass hook before notifying listeners, the same order as afterAdded.
     */
    public void afterRemoved() {
        doRemoved();
        if (onRemoved != null) {
            onRemoved.dispatch(null);
        }
    }

    public float getX() {
        return myX;
    }

    public void setX(float value) {
        // When the value equals the stored one within EPS, it returns early so the cached world
        // matrix stays valid; the same pattern is used by each transform setter below.
        if (Math.abs(value - myX) < EPS) return;
        myX = value;
        invalidateWorldTransform();
    }

    public float getY() {
        return myY;
    }

    public void setY(float value) {
        if (Math.abs(value - myY) < EPS) return;
        myY = value;
        invalidateWorldTransform();
    }

    public float getPivotX() {
        return myPivotX;
    }

    public void setPivotX(float value) {
        if (Math.abs(value - myPivotX) < EPS) return;
        myPivotX = value;
        invalidateWorldTransform();
    }

    public float getPivotY() {
        return myPivotY;
    }

    public void setPivotY(float value) {
        if (Math.abs(value - myPivotY) < EPS) return;
        myPivotY = value;
        invalidateWorldTransform();
    }

    public float getScaleX() {
        return myScaleX;
    }

    public void setScaleX(float value) {
        if (Math.abs(value - myScaleX) < EPS) return;
        myScaleX = value;
        invalidateWorldTransform();
    }

    public float getScaleY() {
        return myScaleY;
    }

    public void setScaleY(float value) {
        if (Math.abs(value - myScaleY) < EPS) return;
        myScaleY = value;
        invalidateWorldTransform();
    }

    // radians
    public float getRotation() {
        return myRotation;
    }

    // radians
    public void setRotation(float value) {
        if (Math.abs(value - myRotation) < EPS) return;
        myRotation = value;
        invalidateWorldTransform();
    }

    public float getAlpha() {
        return myAlpha;
    }

    /**
     * Alpha affects only the world alpha cache; the world transform and clip stay valid.
     */
    public void setAlpha(float value) {
        if (Math.abs(value - myAlpha) < EPS) return;
        myAlpha = value;
        invalidateWorldAlpha();
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setVisible(boolean value) {
        if (myIsVisible == value) return;
        myIsVisible = value;
        invalidateWorldVisible();
    }

    public int getColor() {
        return myColor;
    }

    /**
     * Because myColor starts at 0, setColor(0) on a fresh object returns here and creates no color
     * matrix.
     */
    public void setColor(int color) {
        if (myColor == color) return;
        myColor = color;
        // Fills the first eight matrix entries with fixed values and with the RGB bytes scaled to
        // 0..1. For example, 0xFF8000 gives ret[4]=1.0, ret[5]=128/255≈0.502 and ret[6]=0. The
        // masks discard any alpha byte above bit 23.
        float[] ret = requestColorTransform();
        ret[0] = 0;
        ret[1] = 0;
        ret[2] = 0;
        ret[3] = 1;
        ret[4] = ((color >> 16) & 255) / 255f;
        ret[5] = ((color >> 8) & 255) / 255f;
        ret[6] = (color & 255) / 255f;
        ret[7] = 0;
        updateColorTransform();
    }

    public Rectangle getHitRect() {
        return myHitRect;
    }

    /**
     * The rectangle is kept by reference, so later changes to it change hit-test results with no
     * further call.
     */
    public void setHitRect(Rectangle rect) {
        myHitRect = rect;
    }

    public ThreadController getThreadController() {
        return myThreadController;
    }

    /**
     * Returns false when no hit rect is set; x and y are checked against the rect as given, and no
     * world transform is applied here.
     */
    public boolean hitTest(float x, float y) {
        boolean ret = myHitRect != null && myHitRect.contains(x, y);
        return ret;
    }

    /**
     * If the first call from a thread other than the owner's is made without an any-thread
     * controller, it reports an assertion failure with a dump of this object, but does not stop
     * the update. The doUpdateTransform hook runs only when myUpdateIsEnable is set.
     */
    protected void updateTransform() {
        if (!ourReported) {
            if (myThread != Thread.currentThread()) {
                if (!getThreadController().isAnyThread()) {
                    ourReported = true;
                    AppLog.assertFail(
                        "DisplayObject.updateTransform() bad thread=" + Thread.currentThread() + ", myThread=" + myThread
                        + ", disposed=" + myIsDisposed + ", this...\n" + DisplayDumper.dump(this));
                }
            }
        }
        if (myUpdateIsEnable) {
            doUpdateTransform();
        }
    }

    public void invalidateColorTransform() {
        myColorTransformInvalid = true;
    }

    public Thread getThread() {
        return myThread;
    }

    /**
     * Rebinds the controller to the new thread. If no controller is registered for it, the field
     * becomes null and a later setStage throws.
     */
    public void setThread(Thread value) {
        if (myThread == value) return;
        myThread = value;
        myThreadController = ThreadRegistry.forThread(myThread);
    }

    /**
     * A thread mismatch is only reported, not enforced. Passing the current stage again returns
     * early, so add or remove events never fire twice.
     */
    protected void setStage(Stage value) {
        if (myThreadController == null) {
            throw new RuntimeException("myThreadController is null, this.name=" + name + ", parent=" + (parent != null ? parent.name : null));
        }
        if (!myThreadController.isOnThread()) {
            AppLog.assertFail("DisplayObject.setStage() bad thread=" + Thread.currentThread() + ", myThread=" + myThread);
        }

        if (stage == value) {
            return;
        }
        if (value != null) {
            // The stage is assigned before doStageAdded and the listeners run, so they already see
            // it. On removal the listeners and doStageRemoved run while it is still set, and it is
            // cleared last.
            stage = value;
            doStageAdded();
            if (onAddedToStage != null) {
                onAddedToStage.dispatch(null);
            }
        } else {
            if (onRemovedFromStage != null) {
                onRemovedFromStage.dispatch(null);
            }
            doStageRemoved();
            stage = null;
        }
    }

    /**
     * A rect with zero area means no clipping above this node; updateWorldClipRect relies on that
     * when it combines rects.
     */
    public Rectangle getWorldClipRect() {
        if (myWorldClipRectOutOfDate) {
            updateWorldClipRect();
        }
        return myWorldClipRect;
    }

    public float[] getCustomTransform() {
        return myCustomTransform;
    }

    /**
     * The array is kept by reference. Only indices 0..5 (a, b, tx, c, d, ty) are read, and they
     * replace x, y, pivot, scale and rotation entirely. After changing the array in place, call
     * customTransformUpdated so the cache is invalidated.
     */
    public void setCustomTransform(float[] value) {
        myCustomTransform = value;
        customTransformUpdated();
    }

    /**
     * Returns the internal cached array, which is recomputed in place on later reads.
     */
    public float[] getWorldTransform() {
        if (myWorldTransformOutOfDate) {
            updateWorldTransform();
        }
        return myWorldTransform;
    }

    public boolean isWorldVisible() {
        if (myWorldVisibleOutOfDate) {
            updateWorldVisible();
        }
        return myWorldVisible;
    }

    public float getWorldAlpha() {
        if (myWorldAlphaOutOfDate) {
            updateWorldAlpha();
        }
        return myWorldAlpha;
    }

    /**
     * Signals are created only on first request, and each dispatch site checks for null, so
     * objects without listeners never allocate one.
     */
    public Signal getOnAdded() {
        if (onAdded == null) {
            onAdded = new Signal();
        }
        return onAdded;
    }

    public Signal getOnRemoved() {
        if (onRemoved == null) {
            onRemoved = new Signal();
        }
        return onRemoved;
    }

    public Signal getOnAddedToStage() {
        if (onAddedToStage == null) {
            onAddedToStage = new Signal();
        }
        return onAddedToStage;
    }

    public Signal getOnRemovedFromStage() {
        if (onRemovedFromStage == null) {
            onRemovedFromStage = new Signal();
        }
        return onRemovedFromStage;
    }

    public Signal getOnWorldTransformChange() {
        if (onWorldTransformChange == null) {
            onWorldTransformChange = new Signal();
        }
        return onWorldTransformChange;
    }

    /**
     * With a clipping parent and no own clip, this node inherits the parent rect. With both, the
     * rects are intersected: parent (0,0,100,100) and own world rect (50,50,100,100) give x0=50,
     * y0=50, x1=100, y1=100, so the result is (50,50,50,50). With a non-clipping parent, the own
     * clip is only mapped to world space, or the rect is zeroed to mean no clip. Without a parent,
     * the rect keeps its current contents.
     */
    protected void updateWorldClipRect() {
        if (!myWorldClipRectOutOfDate) {
            return;
        }
        if (parent != null) {
            Rectangle parentRect = parent.getWorldClipRect();
            if (parentRect.getArea() > 0) {
                if (myClipRect == null) {
                    myWorldClipRect.x = parentRect.x;
                    myWorldClipRect.y = parentRect.y;
                    myWorldClipRect.width = parentRect.width;
                    myWorldClipRect.height = parentRect.height;
                } else {
                    // intersect own clip rect (in world space) with the parent's
                    DisplayUtil.localToGlobalRect(this, myClipRect, myWorldClipRect);
                    float x0 = Math.max(parentRect.x, myWorldClipRect.x);
                    float y0 = Math.max(parentRect.y, myWorldClipRect.y);
                    float x1 = Math.min(parentRect.x + parentRect.width, myWorldClipRect.x + myWorldClipRect.width);
                    float y1 = Math.min(parentRect.y + parentRect.height, myWorldClipRect.y + myWorldClipRect.height);
                    myWorldClipRect.x = x0;
                    myWorldClipRect.y = y0;
                    myWorldClipRect.width = (x1 - x0);
                    myWorldClipRect.height = (y1 - y0);
                }
            } else {
                if (myClipRect != null) {
                    DisplayUtil.localToGlobalRect(this, myClipRect, myWorldClipRect);
                } else {
                    myWorldClipRect.x = 0;
                    myWorldClipRect.y = 0;
                    myWorldClipRect.width = 0;
                    myWorldClipRect.height = 0;
                }
            }
        }
        myWorldClipRectOutOfDate = false;
    }

    protected void invalidateWorldClipRect() {
        myWorldClipRectOutOfDate = true;
    }

    /**
     * A root gets the identity matrix. Otherwise the world matrix is the parent's world matrix
     * times the local one, which is built from either the custom transform or rotation, scale,
     * pivot and position. Reading the parent first recurses up to the root.
     */
    protected void updateWorldTransform() {
        if (parent == null) {
            myWorldTransform[0] = 1;
            myWorldTransform[1] = 0;
            myWorldTransform[2] = 0;
            myWorldTransform[3] = 0;
            myWorldTransform[4] = 1;
            myWorldTransform[5] = 0;
            myWorldTransform[6] = 0;
            myWorldTransform[7] = 0;
            myWorldTransform[8] = 1;
            return;
        }

        float[] parentTransform = parent.getWorldTransform();
        float a00 = parentTransform[0];
        float a01 = parentTransform[1];
        float a02 = parentTransform[2];
        float a10 = parentTransform[3];
        float a11 = parentTransform[4];
        float a12 = parentTransform[5];
        float b00 = 0.0f;
        float b01 = 0.0f;
        float b02 = 0.0f;
        float b10 = 0.0f;
        float b11 = 0.0f;
        float b12 = 0.0f;

        if (myCustomTransform != null) {
            b00 = myCustomTransform[0];
            b01 = myCustomTransform[1];
            b02 = myCustomTransform[2];
            b10 = myCustomTransform[3];
            b11 = myCustomTransform[4];
            b12 = myCustomTransform[5];
        } else {
            float sineTheta = 0.0f;
            float cosTheta = 1.0f;
            // With zero rotation the sin and cos calls are skipped and the identity values are
            // used.
            if (myRotation != 0) {
                sineTheta = (float)Math.sin(myRotation);
                cosTheta = (float)Math.cos(myRotation);
            }
            float a = cosTheta * myScaleX;
            float b = -sineTheta * myScaleY;
            float c = sineTheta * myScaleX;
            float d = cosTheta * myScaleY;
            // The translation maps the pivot onto (myX, myY). For example, with pivot (10,0),
            // scale 2 and no rotation, a=2 and b=0 give tx = x - 20, so local point (10,0) lands
            // at 2*10 + x - 20 = x.
            float tx = myX - myPivotX * a - myPivotY * b;
            float ty = myY - myPivotY * d - myPivotX * c;
            b00 = a;
            b01 = b;
            b02 = tx;
            b10 = c;
            b11 = d;
            b12 = ty;
        }

        // world = parent * local
        myWorldTransform[0] = a00 * b00 + a01 * b10;
        myWorldTransform[1] = a00 * b01 + a01 * b11;
        myWorldTransform[2] = a00 * b02 + a01 * b12 + a02;
        myWorldTransform[3] = b00 * a10 + b10 * a11;
        myWorldTransform[4] = b01 * a10 + b11 * a11;
        myWorldTransform[5] = a10 * b02 + a11 * b12 + a12;
        // The flag is cleared before dispatch, so a listener that reads getWorldTransform gets the
        // cached matrix without recomputing it.
        myWorldTransformOutOfDate = false;
        if (onWorldTransformChange != null) {
            onWorldTransformChange.dispatch(null);
        }
    }

    protected void updateWorldVisible() {
        if (!myWorldVisibleOutOfDate) {
            return;
        }
        if (parent != null) {
            // A node is visible in the world only if it and every ancestor are visible.
            myWorldVisible = myIsVisible && parent.isWorldVisible();
        } else {
            myWorldVisible = myIsVisible;
        }
        myWorldVisibleOutOfDate = false;
    }

    protected void updateWorldAlpha() {
        if (!myWorldAlphaOutOfDate) {
            return;
        }
        if (parent != null) {
            // Alphas multiply down the chain; for example, 0.5 under a parent world alpha of 0.8
            // gives 0.4.
            myWorldAlpha = myAlpha * parent.getWorldAlpha();
        } else {
            myWorldAlpha = myAlpha;
        }
        myWorldAlphaOutOfDate = false;
    }

    protected void invalidateWorldVisible() {
        myWorldVisibleOutOfDate = true;
    }

    protected void invalidateWorldAlpha() {
        myWorldAlphaOutOfDate = true;
    }

    /**
     * The clip rect is marked stale together with the transform, because the world clip is derived
     * through this node's transform by localToGlobalRect.
     */
    protected void invalidateWorldTransform(boolean invalidateClipRect) {
        myWorldTransformOutOfDate = true;
        myWorldClipRectOutOfDate = true;
    }

    /**
     * The final no-argument form routes through the overridable boolean form, so subclasses extend
     * invalidation by overriding that one.
     */
    protected final void invalidateWorldTransform() {
        invalidateWorldTransform(false);
    }

    /**
     * Empty hooks for subclasses, called from updateTransform, setStage, afterAdded, afterRemoved
     * and dispose.
     */
    protected void doUpdateTransform() {
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    protected void doAdded() {
    }

    protected void doRemoved() {
    }

    public void applyColorTransform() {
        updateColorTransform();
    }

    /**
     * Marks the world transform stale after the custom transform array changes.
     */
    public void customTransformUpdated() {
        invalidateWorldTransform();
    }

    /**
     * Empty here; setColor, setColorLight, setColorTransform and applyColorTransform all end by
     * calling it, so subclasses apply the matrix in it.
     */
    public void updateColorTransform() {
    }

    public void dragged() {
    }

    /**
     * Only nodes with a hit rect ask to be hit-tested; the rect's bounds are not checked here.
     */
    public boolean wantHitTest() {
        boolean ret = myHitRect != null;
        return ret;
    }

    /**
     * The rect is in local coordinates and is kept by reference; null removes this node's own
     * clip, so it inherits the parent's.
     */
    public void setClipRect(Rectangle rect) {
        myClipRect = rect;
        invalidateWorldClipRect();
    }

    /**
     * The disposed flag makes repeat calls do nothing. The node is detached from its parent before
     * doDispose runs. Clearing the thread fields afterwards means a later setStage throws.
     */
    public void dispose() {
        if (myIsDisposed) return;
        myIsDisposed = true;
        if (parent != null) {
            parent.removeChild(this);
        }
        doDispose();
        myThread = null;
        myThreadController = null;
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    protected void doDispose() {
    }

    /**
     * Writes a tint for the color into the lazily created matrix, replacing values set earlier by
     * setColor.
     */
    public void setColorLight(int color) {
        ColorMatrix.setTint(requestColorTransform(), color);
        updateColorTransform();
    }

    /**
     * Returns the live matrix and creates an identity matrix on first use, so callers can edit it
     * directly and then call updateColorTransform.
     */
    public float[] requestColorTransform() {
        if (myColorTransform == null) {
            myColorTransform = ColorMatrix.identityMatrix();
        }
        return myColorTransform;
    }

    public float[] getColorTransform() {
        return myColorTransform;
    }

    /**
     * The values are copied into this object's own array, so the caller's array can be reused
     * afterward. Null drops the matrix entirely.
     */
    public void setColorTransform(float[] matrix) {
        if (matrix == null) {
            myColorTransform = null;
        } else {
            if (myColorTransform == null) {
                myColorTransform = ColorMatrix.identityMatrix();
            }
            ColorMatrix.copyMatrix(matrix, myColorTransform);
        }
        updateColorTransform();
    }

    /**
     * This class never assigns this field, so it stays null unless a subclass sets it.
     */
    public float[] getCompositeColorTransform() {
        return myCompositeColorTransform;
    }

}
