/*
 * Node of the display tree that owns an ordered child list and keeps each child's cached world
 * state in step with it. Attaching a child detaches it from any old parent, marks its world alpha,
 * clip, transform and visibility stale, recomputes its color transform, passes down the stage and
 * then calls afterAdded; removal clears parent and stage before afterRemoved. Invalidation, stage,
 * transform and color updates recurse through the children. Structural changes check that they run
 * on the owning thread or that the controller allows any thread.
 */
package app.display;

import java.util.ArrayList;

import app.color.ColorMatrix;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import rs.lib.util.GeneralUtils;

public class DisplayContainer extends DisplayObject {

    /**
     * Fired by TouchDispatcher with each touch event bubbled to this container while it is
     * interactive.
     */
    public Signal onMotion = new Signal();
    public ArrayList<DisplayObject> children = new ArrayList<DisplayObject>();
    /**
     * Color transform in effect after the last updateColorTransform: this node's own, the
     * parent's, or their product, and null when neither exists.
     */
    protected float[] myLastColorTransform;
    protected boolean myInteractive = false;
    /**
     * Set by TouchDispatcher when a touch goes down on this container, and on each bubbled event
     * to whether the point hits its subtree.
     */
    protected boolean myHit = false;

    private boolean myReported = false;

    public DisplayContainer() {
        myRenderable = false;
        myColor = 0xffffffff;
    }

    /**
     * Always appends, so a child already in this container is taken out and put back at the end,
     * where hit testing checks it first.
     */
    public void addChild(DisplayObject child) {

        if (!myReported) {
            myReported = true;
        }

        DisplayContainer displayObjectContainer = child.parent;

        if (displayObjectContainer != null) {
            displayObjectContainer.removeChild(child);
        }

        child.parent = this;
        child.invalidateWorldAlpha();
        child.invalidateWorldClipRect();
        // Forced, so the whole subtree is marked even where a node already holds the stale flag.
        child.invalidateWorldTransform(true);
        child.invalidateWorldVisible();
        child.updateColorTransform();

        child.setStage(this.stage);
        children.add(child);
        child.afterAdded();
    }

    public void addChildAt(DisplayObject child, int position) {

        if (!(this.myThread == Thread.currentThread() || this.getThreadController().isAnyThread())) {
            String s = "DisplayObjectContainer.addChildAt() bad thread=" + Thread.currentThread();
            AppLog.assertFail(s);
        }
        // Valid positions run from 0 to the current size inclusive; size means append.
        if (position < 0 || position > children.size()) {
            throw new IndexOutOfBoundsException();
        }

        boolean childIsMine = child.parent == this;

        if (childIsMine) {
            // After removal the list is one shorter, so a position at or beyond the new size
            // appends at the end.
            children.remove(child);
            if (position >= children.size()) {
                children.add(child);
            } else {
                children.add(position, child);
            }
        } else {
            DisplayContainer displayObjectContainer = child.parent;

            if (displayObjectContainer != null) {
                displayObjectContainer.removeChild(child);
            }

            if (position == children.size()) {
                children.add(child);
            } else {
                children.add(position, child);
            }
            child.parent = this;
            child.invalidateWorldAlpha();
            child.invalidateWorldClipRect();
            child.invalidateWorldTransform(true);
            child.invalidateWorldVisible();
            // As in addChild, runs before setStage and afterAdded.
            child.updateColorTransform();
            child.setStage(stage);
            child.afterAdded();
        }
    }

    /**
     * Runs the subclass hook first, then disposes children before this node. It reads index 0 on
     * each of the count passes, the pattern for a list whose head leaves it as it is disposed.
     */
    final public void dispose() {
        if (myIsDisposed) {
            return;
        }
        doBeforeChildrenDispose();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(0);
            child.dispose();
        }
        super.dispose();
    }

    public void dragged() {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.dragged();
        }
        super.dragged();
    }

    public DisplayObject getChildAt(int i) {
        return children.get(i);
    }

    public DisplayObject getChildByName(String name) {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject cache = children.get(i);
            if (GeneralUtils.equalsNullSafe(cache.name, name)) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Recomputes only when flagged stale, so a child's updateColorTransform reads a current parent
     * value.
     */
    public float[] getCompositeColorTransform() {
        if (myColorTransformInvalid) {
            updateColorTransform();
        }
        return myLastColorTransform;
    }

    public void invalidateColorTransform() {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.invalidateColorTransform();
        }
        myColorTransformInvalid = true;
    }

    protected void invalidateWorldAlpha() {
        // Stops at a node already stale, on the rule that a stale node's subtree is stale too,
        // which keeps repeated invalidation from walking the tree again.
        if (myWorldAlphaOutOfDate) {
            return;
        }
        super.invalidateWorldAlpha();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.invalidateWorldAlpha();
        }

    }

    protected void invalidateWorldClipRect() {
        if (myWorldClipRectOutOfDate) {
            return;
        }
        super.invalidateWorldClipRect();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.invalidateWorldClipRect();
        }
    }

    protected void invalidateWorldTransform(boolean isForced) {
        // Unforced calls stop at an already stale node like the other invalidators; forced calls
        // walk the whole subtree regardless.
        if (!isForced && myWorldTransformOutOfDate) {
            return;
        }
        super.invalidateWorldTransform(isForced);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.invalidateWorldTransform(isForced);
        }

    }

    protected void invalidateWorldVisible() {
        if (myWorldVisibleOutOfDate) {
            return;
        }
        super.invalidateWorldVisible();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.invalidateWorldVisible();
        }
    }

    public boolean isHit() {
        return myHit;
    }

    public boolean isInteractive() {
        return myInteractive;
    }

    /**
     * Throws when the child is not in this list. The stage is cleared before the child leaves the
     * list, and afterRemoved runs last, mirroring the add order.
     */
    public void removeChild(DisplayObject child) {

        if (!(myThread == Thread.currentThread() || this.getThreadController().isAnyThread())) {
            String s = "DisplayObjectContainer.removeChild() bad thread=" + Thread.currentThread();
            s += ", myThread=" + myThread;
            AppLog.assertFail(s);
        }

        final int index = children.indexOf(child);

        if (index == -1) {
            throw new RuntimeException("child not found, child=" + child + ", this=" + this);
        }

        child.parent = null;
        if (child.stage != null) {
            child.setStage(null);
        }
        children.remove(index);
        child.afterRemoved();
    }

    /**
     * Each pass removes the current first child; since removeChild shrinks the list by one, size
     * passes empty it.
     */
    public void removeChildren() {

        if (!(myThread == Thread.currentThread() || this.getThreadController().isAnyThread())) {
            String s = "DisplayObjectContainer.removeChildren() bad thread=" + Thread.currentThread();
            AppLog.assertFail(s);
        }

        int size = children.size();

        for (int i = 0; i < size; i++) {
            DisplayObject child = children.get(0);
            removeChild(child);
        }

    }

    public void setInteractive(boolean isInteractive) {
        if (myInteractive == isInteractive) {
            return;
        }
        myInteractive = isInteractive;
    }

    /**
     * When setting the stage disposes a child, the index and bound step back one so the slot is
     * read again, as the next child is taken to have shifted into it.
     */
    protected void setStage(Stage stage) {
        super.setStage(stage);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.setStage(stage);
            if (child.isDisposed()) {
                i--;
                count--;
            }
        }
    }

    /**
     * With no parent transform it uses its own, with no own transform the parent's, otherwise the
     * product written into a buffer allocated once and reused. It then clears the stale flag and
     * has each child apply the new result.
     */
    public void updateColorTransform() {
        // parent's composite color transform
        DisplayContainer displayObjectContainer = parent;
        float[] parentColorTransform = null;
        if (displayObjectContainer != null) {
            parentColorTransform = displayObjectContainer.getCompositeColorTransform();
        }

        if (parentColorTransform == null) {

            myLastColorTransform = myColorTransform;

        } else if (myColorTransform == null) {

            myLastColorTransform = parentColorTransform;

        } else {
            if (myCompositeColorTransform == null) {
                myCompositeColorTransform = ColorMatrix.identityMatrix();
            }

            ColorMatrix.multiplyInto(myColorTransform, parentColorTransform, myCompositeColorTransform);
            myLastColorTransform = myCompositeColorTransform;
        }

        myColorTransformInvalid = false;
        // update children
        int size = children.size();
        for (int i = 0; i < size; i++) {
            DisplayObject child = children.get(i);
            child.applyColorTransform();
        }

    }

    /**
     * Runs this node's update before its children's, in list order.
     */
    protected void updateTransform() {
        super.updateTransform();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.updateTransform();
        }
    }

    /**
     * Empty hook run by dispose before any child is disposed; subclasses override it.
     */
    protected void doBeforeChildrenDispose() {

    }

}
