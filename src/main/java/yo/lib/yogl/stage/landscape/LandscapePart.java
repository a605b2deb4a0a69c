/*
 * Builds a tree of landscape parts, each bound to a named display object found under its parent's
 * content container, or to one it creates. Lifecycle runs init (reads the stage model, turns
 * pseudo-Z into distance, builds preload tasks bottom-up), then start and attach, then later
 * detach and dispose; most phases call a protected do* hook and then recurse into children. Parts
 * share the parent link, the landscape and stage model taken from it, and a content container
 * inherited from the nearest ancestor that has one. Parallax distance is inherited from the
 * nearest ancestor that sets one and cached per part, then invalidated downward when it changes.
 */
package yo.lib.yogl.stage.landscape;

import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.audio.SoundManager;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TexturedQuad;
import app.runtime.event.Signal;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.ui.box.DisplayUtil;

import java.util.ArrayList;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Part of landscape invisible object.
 * Landscape -> LandscapeRootPart -> LandscapePart -> LandscapePart...
 */
public class LandscapePart {
    /**
     * Combines this part's own preload task with its children's composite tasks; start() clears
     * it.
     */
    protected Task2 myCompositePreloadTask;
    protected Task2 myPreloadTask;
    /**
     * Slash-separated path of the display object looked up under the parent's content container,
     * and the name given to a created one; null means no object is bound or hidden.
     */
    protected String myPath;
    public LandscapePart myParent;
    public ArrayList<LandscapePart> myChildren;
    public YoStageModel stageModel;
    public Landscape myLandscape;
    public Signal onDetach = new Signal();
    /**
     * Set only when doAttachDob had to create the object, so doDetachDob removes only what this
     * part itself added.
     */
    protected DisplayObject myCreatedDob;
    /**
     * Explicit content container; when null in auto mode, getContentContainer falls back to myDob
     * and then to the parent.
     */
    protected DisplayContainer myContentContainer;
    /**
     * Name of the sibling a created object is inserted before, or ANCHOR_FIRST for index 0; null
     * appends.
     */
    private String myAnchor;

    /**
     * Applied only to created objects, multiplied by the landscape vector scale; NaN leaves the
     * position alone.
     */
    public float vectorX = Float.NaN;

    public float vectorY = Float.NaN;

    /**
     * When the found object is not a container, it is wrapped in a new container that takes its
     * place.
     */
    public boolean wantContainer = false;

    /**
     * Distance in meters; a bound object's pseudoZ is this value times pixelsPerMeter.
     */
    protected float myDistance = Float.NaN;

    /**
     * Position recorded at attach, restored at detach and used as the base for parallax offsets.
     */
    protected Point2 myInitialLocation;

    private boolean myIsEmpty;

    /**
     * Pseudo-Z kept until init when the landscape is not yet known; init converts it to a
     * distance.
     */
    private float myPseudoZ = Float.NaN;

    protected boolean myIsInitiallized = false;

    protected boolean myIsStarted = false;

    public boolean myIsAttached = false;

    private boolean myIsVisible = true;

    protected boolean myIsDisposed = false;

    /**
     * When false, getContentContainer returns only the explicit container and never inherits.
     */
    protected boolean myIsAutoContentContainer = true;

    protected DisplayObject myDob;

    /**
     * Base height for the vertical stretch applied by near parallax.
     */
    private float myInitialHeight = 0;

    protected float myParallaxDistance = Float.NaN;

    protected float myYParallaxDistance = Float.NaN;

    protected float myNearParallaxDistance = Float.NaN;
    /**
     * Cache for isParallaxSetInDescendant, valid once the flag below is set.
     */
    private boolean myIsParallaxSetInDescendant = false;
    private boolean myIsParallaxSetInDescendantValid = false;
    /**
     * Cache for requestDobParallaxDistance, reset by deepResetDobParallaxDistance.
     */
    private float myDobParallaxDistance = Float.NaN;
    private boolean myIsDobParallaxDistanceValid = false;

    public LandscapePart() {
        this(null);
    }

    public LandscapePart(Landscape myLandscape, String myPath) {
        this(myLandscape, myPath,  null);
    }

    public LandscapePart(String path) {
        this(path,  null);
    }

    public LandscapePart(String path, String anchor) {
        this(null, path,  anchor);
    }

    /**
     * Init runs here only when a landscape is given; otherwise it waits for init() or for add()
     * into an initialized parent.
     */
    public LandscapePart(Landscape landscape, String path, String anchor) {
        myLandscape = landscape;
        myPath = path;
        myAnchor = anchor;
        myChildren = new ArrayList<LandscapePart>();
        if (myLandscape != null) {
            init(myLandscape);
        }
    }

    /**
     * Throws when the landscape or its stage model is missing, so no part initializes without a
     * model.
     */
    private void init(Landscape landscape) {
        if (landscape == null) throw new IllegalStateException("landscape is null");
        myIsInitiallized = true;
        myLandscape = landscape;
        stageModel = landscape.getStageModel();
        if (stageModel == null) {
            throw new IllegalStateException("stageModel is null");
        }
        doInit();
        if (Float.isNaN(myPseudoZ)) {
            //nothing
        }
        else {
            // For example, pseudo-Z 500 with 100 pixels per meter gives a distance of 5.
            setDistance(myPseudoZ / landscape.pixelsPerMeter);
        }
        // Children init after the parent, so each can take the landscape from its ancestors
        // through getLandscape.
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart child = myChildren.get(i);
            child.init();
        }

        // set preload task
        myPreloadTask = doCreatePreloadTask();
        // Gives the task a default name only when it has none.
        if (myPreloadTask != null && !(myPreloadTask.getName() != null)) {
            myPreloadTask.setName("LandscapePart.preloadTask, path=" + myPath);
        }

        // set composite preload task
        myCompositePreloadTask = createCompositePreloadTask();
    }

    protected void doInit() {
    }

    /**
     * Needs a parent; it starts this part, attaches it when the parent is attached with a content
     * container (or hides its stage object when invisible), then starts children, which attach
     * themselves, and runs doAfterAttach last.
     */
    void start(){
        if(myIsStarted){
            AppLog.error("LandscapePart.start(), second time call");
            return;
        }
        myPreloadTask = null;
        myCompositePreloadTask = null;

        startShallow();
        if(myParent.isAttached() && myParent.getContentContainer() != null){
            if(myIsVisible) attachShallow();
            else hideStageDob();
        }
        if(myIsAttached && getContentContainer() != null && myIsAutoContentContainer) {
            doContentAttach();
        }
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart child = myChildren.get(i);
            if(!child.isStarted()) child.start();
        }
        if(myIsAttached) doAfterAttach();
    }

    /**
     * Guards doStart so it runs once even when both start and attach reach it.
     */
    private void startShallow(){
        if(myIsStarted){
            AppLog.error("LandscapePart.startShallow(), second time call");
            return;
        }
        doStart();
        myIsStarted = true;
    }

    protected void doStart() {
    }

    /**
     * Sets the flag, binds the display object, then runs doAttach, which can already use myDob.
     */
    private void attachShallow(){
        if(myIsAttached){
            AppLog.error("LandscapePart.attachShallow(), second call");
            return;
        }
        myIsAttached = true;
        attachDob();
        doAttach();
    }

    /**
     * Starts only this part when needed; children are attached, not started, and only when a
     * content container is available in auto mode.
     */
    void attach(){
        if(!myIsStarted){
            startShallow();
        }
        if(myIsAttached){
            AppLog.error("LandscapePart.attach(), second call");
            return;
        }
        attachShallow();
        if(getContentContainer() != null && myIsAutoContentContainer) {
            doContentAttach();
            attachChildren();
        }
        doAfterAttach();
    }

    protected void doAfterAttach(){
    }

    /**
     * Moves a found object back to its recorded position after unbinding, undoing any parallax
     * shift while it stays in the tree.
     */
    private void detachDob(){
        if(myDob == null){
            AppLog.error("LandscapePart.detachDob(), sprite is not attached");
            return;
        }
        doDetachDob();
        if (myInitialLocation != null){
            myDob.setX(myInitialLocation.x);
            myDob.setY(myInitialLocation.y);
        }
        myDob = null;
    }

    /**
     * Children detach first, then the onDetach signal and doDetach hook run while myDob is still
     * bound, and the object is unbound last.
     */
    void detach(){
        if(!myIsAttached){
            AppLog.error("LandscapePart.detach(), part instanceof not attached");
            return;
        }
        myIsAttached = false;
        detachChildren();
        onDetach.dispatch(null);
        doDetach();
        if(myDob != null) detachDob();
    }

    protected void doDetach() {
    }

    /**
     * Detaches, disposes children, runs the hook, then unlinks from the parent, which removes this
     * part from the parent's list.
     */
    public void dispose() {
        if(myIsAttached) detach();
        removeAll();
        doDispose();
        if(myParent != null){
            myParent.remove(this);
            myParent = null;
        }
        stageModel = null;
        myLandscape = null;
        myIsDisposed = true;
    }

    protected void doDispose() {
    }

    /**
     * Uses the landscape held here or found on ancestors; init throws when there is none.
     */
    public void init(){
        init(getLandscape());
    }

    /**
     * Unattached parts skip both their hook and their whole subtree.
     */
    void stageModelChange(YoStageModelDelta delta){
        if(!myIsAttached) return;
        doStageModelChange(delta);
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart child = myChildren.get(i);
            child.stageModelChange(delta);
        }
    }

    protected void doStageModelChange(YoStageModelDelta delta) {
    }

    public float getParallaxDistance() {
        return myParallaxDistance;
    }

    /**
     * Returns the first of the explicit container, myDob or the parent's container; a
     * non-container myDob yields null instead of going further up, and a null parent here would
     * fail.
     */
    public DisplayContainer getContentContainer() {
        if (!myIsAutoContentContainer) {
            return myContentContainer;
        }
        DisplayObject c = myContentContainer != null
                ? myContentContainer
                : myDob != null
                ? myDob
                : myParent.getContentContainer();
        if (c instanceof DisplayContainer) {
            return (DisplayContainer) c;
        }
        else {
            return null;
        }
    }

    public DisplayObject getDob() {
        return myDob;
    }

    public float getVectorScale() {
        return getLandscape().getVectorScale();
    }

    /**
     * Iterates over a copy so that children changing myChildren while detaching do not disturb the
     * loop; a null child throws in debug builds and is skipped otherwise.
     */
    protected final void detachChildren() {
        int size = myChildren.size();
        ArrayList<LandscapePart> childrenCopy = new ArrayList<LandscapePart>(size);
        for(int i = 0; i < size; i++) {
            LandscapePart child = myChildren.get(i);
            if (child == null) {
                if (AppLog.debugEnabled) {
                    throw new RuntimeException("child is null, this=" + this);
                } else {
                    continue;
                }
            }
            childrenCopy.add(child);
        }
        for(int i = 0; i < size; i++){
            LandscapePart child = childrenCopy.get(i);
            if(child.isAttached()) child.detach();
        }
    }

    /**
     * Visible children that are not yet attached get attached; invisible ones have their stage
     * object hidden instead.
     */
    protected final void attachChildren() {
        int size = myChildren.size();
        for (int i = 0; i < size; i++) {
            LandscapePart part = myChildren.get(i);
            if (part.isVisible()) {
                if (!part.isAttached()) {
                    part.attach();
                }
            }
            else {
                part.hideStageDob();
            }
        }
    }

    /**
     * Lays out this part before its children, and only attached visible children.
     */
    public void layout(){
        if (!myIsStarted) {
            return;
        }
        doLayout();
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart part = myChildren.get(i);
            if (part.isAttached() && part.isVisible()) {
                part.layout();
            }
        }
    }

    protected void doLayout() {
    }

    protected void doAttach(){
    }

    protected void attachDob() {
        if(myDob != null){
            AppLog.error("LandscapePart.attachDob(), sprite instanceof already attached");
            return;
        }
        doAttachDob();
    }

    /**
     * Brings the new child to the parent's phase: init when the parent is initialized, and start,
     * which also attaches it, when the parent is started.
     */
    public void add(LandscapePart p) {
        myChildren.add(p);
        p.myParent = this;
        if (myIsInitiallized && !p.myIsInitiallized) {
            p.init();
        }
        if (myIsStarted && !p.myIsStarted) {
            p.start();
        }
    }

    /**
     * Ignores parts whose parent is not this one; myParent on the child is left for dispose to
     * clear.
     */
    public void remove(LandscapePart p){
        if(p.myParent != this) return;
        int index = myChildren.indexOf(p);
        if (index != -1) {
            myChildren.remove(index);
        }
        else {
            AppLog.error("LandscapePart.remove(), child not found in parent array.");
        }
    }

    /**
     * Each child's dispose removes it from this list, so index 0 is always the next child; the
     * counter ends the loop after 1000 rounds if a child stays in the list.
     */
    public void removeAll(){
        int infiniteProtector = 1000;
        while(myChildren.size() != 0){
            LandscapePart child = myChildren.get(0);
            child.dispose();
            infiniteProtector--;
            if(infiniteProtector < 0){
                AppLog.error("infinite loop in LandscapePart");
                break;
            }
        }
        myChildren = new ArrayList<LandscapePart>();
    }

    /**
     * Passed up the tree; a part with no parent returns null.
     */
    public DisplayObject buildDobForKey(String key){
        if(myParent == null) return null;
        return myParent.buildDobForKey(key);
    }

    public LandscapePart getParent(){
        return myParent;
    }

    /**
     * Depth-first, stopping at the first part whose hook handles the event.
     */
    public boolean specialEvent(String name){
        if(doSpecialEvent(name)) return true;
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart child = myChildren.get(i);
            if(child.specialEvent(name)) return true;
        }
        return false;
    }

    protected boolean doSpecialEvent(String value) {
        return false;
    }

    /**
     * Caches the first landscape found on an ancestor.
     */
    public Landscape getLandscape() {
        if (myLandscape == null) {
            if (myParent == null) {
                return null;
            }
            myLandscape = myParent.getLandscape();
        }
        return myLandscape;
    }

    protected DisplayObject doCreateDob() {
        return new DisplayContainer();
    }

    protected void setLandscape(Landscape landscape) {
        myLandscape = landscape;
    }

    public void setInitialLocation(float x, float y) {
        if (myInitialLocation == null) {
            myInitialLocation = new Point2(x, y);
            return;
        }
        myInitialLocation.x = x;
        myInitialLocation.y = y;
    }

    public float getDistance() {
        return myDistance;
    }

    protected void setDistanceColorTransform(DisplayObject ob, float distance) {
        if(ob == null) {
            AppLog.assertFail("ob is null");
            return;
        }
        setDistanceColorTransform(ob, distance, "ground");
    }

    /**
     * Fills the object's color matrix from the stage model by distance and type, so stageModel
     * must be set (after init, before dispose).
     */
    protected void setDistanceColorTransform(DisplayObject ob, float distance, String type) {
        float[] matrix = ob.requestColorTransform();
        stageModel.findColorTransform(matrix, distance, type);
        ob.applyColorTransform();
    }

    public boolean isPlay() {
        return getLandscape().isPlay();
    }

    public SoundManager getSoundManager() {
        return getLandscape().getStageModel().soundManager;
    }

    /**
     * Switching containers detaches children from the old one first; children join the new one
     * only while this part is attached.
     */
    public void setContentContainer(DisplayContainer container) {
        if (myContentContainer == container) {
            return;
        }
        if (myContentContainer != null) {
            detachChildren();
            doContentDetach();
        }
        myContentContainer = container;
        if (myContentContainer == null) {
            return;
        }
        if (!myIsAttached) {
            return;
        }
        doContentAttach();
        attachChildren();
    }

    protected void doContentAttach() {
    }

    protected void doContentDetach() {
    }

    public void setDistance(float v) {
        if(myDistance == v) return;
        myDistance = v;
    }

    /**
     * Before the landscape is known the value is stored for init; a NaN pixelsPerMeter logs an
     * error and ignores the value.
     */
    public void setPseudoZ(float v) {
        if (myLandscape == null) {
            myPseudoZ = v;
            return;
        }
        if (Float.isNaN(myLandscape.pixelsPerMeter)) {
            AppLog.error("LandscapePart.set-pseudoZ(), pixelsPerMeter is null, path=" + myPath);
            return;
        }
        setDistance(v / myLandscape.pixelsPerMeter);
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    /**
     * Showing attaches only when the parent is attached; hiding detaches and also hides the stage
     * object. A parent is required.
     */
    public void setVisible(boolean b) {
        if(myIsVisible == b) return;
        myIsVisible = b;
        if(myIsVisible) {
            LandscapePart parent = myParent;
            if(parent.isAttached()) attach();
        }
        else {
            if(isAttached()) {
                detach();
                hideStageDob();
            }
        }
    }

    /**
     * Hides the object at myPath under the parent's content container, so it stays invisible while
     * no part binds it.
     */
    private void hideStageDob() {
        if (myPath == null) {
            return;
        }
        String lookPath = myPath;
        DisplayContainer root = myParent.getContentContainer();
        DisplayObject sd = DisplayUtil.getChildByPath(root, lookPath);
        if (sd != null) {
            sd.setVisible(false);
        }
    }

    /**
     * The hook always runs on this part; only attached children receive the call.
     */
    public void setPlay(boolean b) {
        doPlay(b);
        int size = myChildren.size();
        for(int i = 0; i < size; i++){
            LandscapePart child = myChildren.get(i);
            if(child.isAttached()) {
                child.setPlay(b);
            }
        }
    }

    protected void doPlay(boolean isPlay) {
    }

    /**
     * Only a created object is removed from its parent; a found object stays in the display tree.
     */
    protected void doDetachDob() {
        if (myCreatedDob != null) {
            DisplayContainer parent = myCreatedDob.parent;
            if (parent != null) {
                parent.removeChild(myCreatedDob);
            }
        }
        myCreatedDob = null;
    }

    /**
     * The path is split at its last slash: for "a/b", container "a" is looked up under the
     * parent's content container and "b" is then taken from it.
     */
    protected void doAttachDob() {
        if (myPath == null) {
            return;
        }
        DisplayContainer c = myParent.getContentContainer();
        String key = myPath;
        int index = key.lastIndexOf("/");
        if (index != -1) {
            key = key.substring(index + 1);
            DisplayObject parent = DisplayUtil.getChildByPath(c, myPath.substring(0, index));
            if (!(parent instanceof DisplayContainer)) {
                AppLog.error("LandscapePart.doAttachDob(), parent instanceof not container");
                return;
            }
            c = (DisplayContainer) parent;
        }
        DisplayObject sprite = c.getChildByName(key);
        myIsEmpty = sprite == null;

        if(!myIsEmpty) {
            // The wrapper takes the object's position and name, the object moves to 0,0 inside it
            // as WRAPPED_CONTENT_NAME, and the wrapper goes in at the object's old index, keeping
            // draw order.
            if (!(sprite instanceof DisplayContainer) && wantContainer) {
                DisplayContainer container = new DisplayContainer();
                container.setX(sprite.getX());
                container.setY(sprite.getY());
                container.name = sprite.name;
                if (sprite instanceof DisplayContainer) {
                    container.setInteractive(((DisplayContainer) sprite).isInteractive());
                }
                int spriteIndex = c.children.indexOf(sprite);
                sprite.setX(0);
                sprite.setY(0);
                sprite.name = WRAPPED_CONTENT_NAME;
                container.addChild(sprite);
                c.addChildAt(container, spriteIndex);
                sprite = container;
            }
            // A found container counts as empty when it has no children; a TexturedQuad never
            // does.
            myIsEmpty = sprite instanceof DisplayContainer
                    && !(sprite instanceof TexturedQuad)
                    && ((DisplayContainer) sprite).children.size() == 0;
            // Makes the object visible, undoing any earlier hideStageDob.
            sprite.setVisible(true);
            if(!Float.isNaN(myDistance)) {
                sprite.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
            }
            myDob = sprite;
        } else {
            sprite = doCreateDob();
            if(!Float.isNaN(myDistance)) {
                sprite.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
            }
            myCreatedDob = sprite;
            myDob = sprite;
            if(!Float.isNaN(myDistance)) {
                sprite.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
            }

            if(!Float.isNaN(vectorX)) {
                sprite.setX(vectorX * getVectorScale());
            }
            if(!Float.isNaN(vectorY)){
                sprite.setY(vectorY * getVectorScale());
            }
            sprite.name = myPath;

            String anchor = myAnchor;
            if (anchor == null) {
                c.addChild(sprite);
            }
            else if (ANCHOR_FIRST.equals(anchor)) {
                c.addChildAt(sprite, 0);
            }
            else {
                // The object is inserted at the anchor's index, so it lands before the anchor; a
                // missing anchor falls back to size - 1, before the current last child.
                DisplayObject anchorObject = c.getChildByName(myAnchor);
                int anchorIndex = c.children.size() - 1;
                if (anchorObject == null) {
                    AppLog.error("LandscapePart.doAttachDob(), anchor not found, myPath=" + myPath + ", myAnchor=" + myAnchor);
                }
                else {
                    anchorIndex = c.children.indexOf(anchorObject);
                    if (anchorIndex == -1) {
                        AppLog.error("LandscapePart, anchorIndex = -1, myPath=" + myPath + ", myAnchor=" + myAnchor);
                        anchorIndex = c.children.size() - 1;
                    }
                }
                c.addChildAt(sprite, anchorIndex);
            }
        }
        // Records position and height after placement, giving the base for parallax offsets and
        // the near-parallax stretch.
        setInitialLocation(sprite.getX(), sprite.getY());
        myInitialHeight = DisplayUtil.getHeightOf(myDob);
    }

    /**
     * X shift comes from the effective parallax distance, y shift from myYParallaxDistance when
     * set; near distance stretches height, e.g. height 100, y shift 10 and near shift 30 give dy
     * 20 and scaleY 1.2; without a recorded location the raw shift is used.
     */
    protected void doReflectParallax() {
        DisplayObject dob = getDob();
        if (dob == null) {
            return;
        }
        float parallaxDistance = requestDobParallaxDistance();
        Landscape landscape = myLandscape;
        Point2 dxy = landscape.getLand().projectShiftAtDistance(parallaxDistance);
        Point2 startLocation = myInitialLocation;
        if (startLocation != null) {
            dob.setX(startLocation.x + dxy.x);
            if (!Float.isNaN(myYParallaxDistance)) {
                dxy = landscape.getLand().projectShiftAtDistance(myYParallaxDistance);
            }
            dob.setY(startLocation.y + dxy.y);
            float y0 = dxy.y;
            if (!Float.isNaN(myNearParallaxDistance)) {
                float y1 = landscape.getLand().projectShiftAtDistance(myNearParallaxDistance).y;
                float dy = y1 - y0;
                float scaleY = (myInitialHeight + dy) / myInitialHeight;
                dob.setScaleY(scaleY);
            }
        }
        else {
            dob.setX(dxy.x);
            dob.setY(dxy.y);
        }
    }

    /**
     * Uses this part's distance or the first one set on an ancestor, the root's included, and
     * caches it; the root part itself always gets NaN without caching.
     */
    protected float requestDobParallaxDistance() {
        if (myIsDobParallaxDistanceValid) {
            return myDobParallaxDistance;
        }
        float parallax = Float.NaN;
        LandscapePart root = myLandscape.getRootPart();
        if (this == root) {
            return parallax;
        }
        LandscapePart part = this;
        parallax = myParallaxDistance;
        // walk up until a part with parallax distance set, the root included
        while (Float.isNaN(parallax) && part != root) {
            part = part.myParent;
            parallax = part.myParallaxDistance;
        }

        myDobParallaxDistance = parallax;
        myIsDobParallaxDistanceValid = true;
        return parallax;
    }

    /**
     * True when any child sets a parallax distance or has a descendant that does; the result is
     * cached.
     */
    public boolean isParallaxSetInDescendant() {
        if (myIsParallaxSetInDescendantValid) {
            return myIsParallaxSetInDescendant;
        }
        int size = myChildren.size();
        boolean result = false;
        for (int i = 0; i < size; i++) {
            LandscapePart part = myChildren.get(i);
            result = Float.isNaN(part.myParallaxDistance) && !part.isParallaxSetInDescendant()
                    ? false
                    : true;
            if (result) {
                break;
            }
        }
        myIsParallaxSetInDescendant = result;
        myIsParallaxSetInDescendantValid = true;
        return myIsParallaxSetInDescendant;

    }

    public void reflectParallax() {
        doReflectParallax();
    }

    /**
     * Invalidates the cached effective distance on this part and on descendants that inherit it.
     */
    public void setParallaxDistance(float distance) {
        if (myParallaxDistance == distance) {
            return;
        }
        myParallaxDistance = distance;
        deepResetDobParallaxDistance(this);
    }

    /**
     * Descends only into children without their own distance whose cache is still valid.
     */
    private static void deepResetDobParallaxDistance(LandscapePart part) {
        part.myDobParallaxDistance = Float.NaN;
        part.myIsDobParallaxDistanceValid = false;
        ArrayList<LandscapePart> list = part.myChildren;
        int length = list.size();
        for (int i = 0; i < length; i++) {
            LandscapePart child = list.get(i);
            if (!Float.isNaN(child.myParallaxDistance)) {
                continue;
            }
            if (child.myIsDobParallaxDistanceValid) {
                deepResetDobParallaxDistance(child);
            }
        }
    }

    public void setNearParallaxDistance(float distance) {
        if (myNearParallaxDistance == distance) {
            return;
        }
        myNearParallaxDistance = distance;
    }

    public boolean isEmpty() {
        return myIsEmpty;
    }

    public boolean isStarted() {
        return myIsStarted;
    }

    public boolean isAttached() {
        return myIsAttached;
    }

    public Task2 getCompositePreloadTask() {
        return myCompositePreloadTask;
    }

    protected Task2 doCreatePreloadTask() {
        return null;
    }

    /**
     * With no child tasks the part's own task, possibly null, is returned; otherwise a composite
     * holds the own task first and then the children's in order.
     */
    private Task2 createCompositePreloadTask() {
        // assume that myPreloadTask is created
        Task2 composite = myPreloadTask;
        int n = myChildren.size();
        CompositeTask compositeTask = null;
        for (int i = 0; i < n; i++) {
            LandscapePart child = myChildren.get(i);
            Task2 childTask = child.getCompositePreloadTask();
            if (childTask == null) {
                continue;
            }
            if (compositeTask == null) {
                compositeTask = new CompositeTask();
                compositeTask.setName("LandscapePart.createCompositePreloadTask(), c, LandscapePart=" + this);
                if (composite != null) {
                    compositeTask.add(composite);
                }
            }
            compositeTask.add(childTask);
        }
        if (compositeTask != null) {
            return compositeTask;
        }
        return composite;
    }

    /**
     * Recurses into every child whether attached or not, on a worker thread.
     */
    @WorkerThread
    public void markFilesUsage() {
        doMarkFilesUsage();
        int n = myChildren.size();
        for (int i = 0; i < n; i++) {
            LandscapePart child = myChildren.get(i);
            child.markFilesUsage();
        }
    }

    @WorkerThread
    protected void doMarkFilesUsage() {
    }

    /**
     * Name given to an object once it is wrapped inside a new container.
     */
    public static final String WRAPPED_CONTENT_NAME = "content";
    /**
     * Anchor value that inserts a created object at index 0.
     */
    public static final String ANCHOR_FIRST = "#first";
}
