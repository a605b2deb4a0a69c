/*
 * Abstract base control for an inspector: it stacks an optional skin, a vertically laid-out
 * scrolled container and an optional crumb bar, and uses a ListScroller whose current index is the
 * selected page. Text color and alpha are cached from the stage key handler's "color" and "alpha"
 * properties, read when the control joins the stage and again on each change event, after which
 * subclasses get doSchemeChange. The crumb bar choice must be made before doInit, and the swipe
 * controller exists only after doInit. It is attached to this control's motion while on stage.
 */
package yo.lib.yogl.ui.inspector;

import app.display.DisplayContainer;
import app.display.Rectangle;
import app.runtime.display.text.TemperatureText;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.control.Control;
import app.ui.control.LayoutControl;
import app.ui.control.ListScroller;
import app.ui.control.UiManager;
import app.ui.slider.layout.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.crumbBar.CrumbBar;

public abstract class Inspector extends Control {
    
    public DisplayContainer skin;

    protected CrumbBar myCrumbBar;
    protected LayoutControl myScrolledContainer;
    protected ListScroller mySwipeController;
    
    /**
     * Refreshes the cached color and alpha before calling the hook, so doSchemeChange overrides
     * already see the new values.
     */
    private EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateColor();
            doSchemeChange();
        }
    };

    public Signal onAction = new Signal();
    public Signal onPageChange = new Signal();

    /**
     * Read only in doInit, so changing it after initialization does not add or remove the crumb
     * bar.
     */
    private boolean myIsCrumbBarVisible = true;    
    public boolean allowClip = true;
    protected List<Control> myPages = new ArrayList<>();
    protected Rectangle myHelperRect = new Rectangle();
    protected int myFlowRowCount = 5;
    protected boolean myIsProviderOnFrontPage = false;
    
    /**
     * These defaults hold only until updateColor runs when the control is added to the stage.
     */
    private int myTextColor = 0xffffff;
    private float myTextAlpha = 0;
    
    protected MomentModel myMomentModel;
    
    public Inspector(MomentModel momentModel) {
        myMomentModel = momentModel;
    }

    /**
     * Uses stage, so it only works while this control is on a stage.
     */
    private void updateColor() {
        UiManager uiManager = stage.getKeyHandler();
        myTextColor = uiManager.getIntProperty("color");
        myTextAlpha = uiManager.getFloatProperty("alpha");
    }
    
    @Override
    protected void doDispose() {
        // Guarded because disposal can happen before doInit has created the controller.
        if (mySwipeController != null) {
            mySwipeController.dispose();
        }
    }

    @Override
    protected void doInit() {
        // The skin is added first so it sits beneath the container and the crumb bar in child
        // order.
        if (skin != null) {
            addChild(skin);
        }
        
        myScrolledContainer = new LayoutControl(new VerticalLayout());
        myScrolledContainer.name = "container";
        myScrolledContainer.setVisibleOnly(false);

        addChild(myScrolledContainer);
        
        mySwipeController = new ListScroller();
        // Created paused, and nothing in this class unpauses it; it only starts receiving this
        // control's motion in doStageAdded.
        mySwipeController.paused = true;

        if (myIsCrumbBarVisible) {
            myCrumbBar = new CrumbBar();
            addChild(myCrumbBar);
        }
    }
    
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        
        updateColor();
        // Paired with the removal in doStageRemoved, so the listener is registered only while the
        // inspector is on stage.
        stage.getKeyHandler().changeEvent.add(onSchemeChange);

        mySwipeController.attachMotion(this);
    }
    
    @Override
    protected void doStageRemoved() {
        // Runs before super.doStageRemoved so stage is still available for unregistering.
        stage.getKeyHandler().changeEvent.removeListener(onSchemeChange);
        mySwipeController.detachMotion();
        super.doStageRemoved();
    }
    
    public CrumbBar getCrumbBar() {
        return myCrumbBar;
    }
    
    public TemperatureText getTemperatureTxt() {
        return doGetTemperatureTxt();
    }
    
    public MomentModel getMomentModel() {
        return myMomentModel;
    }
    
    /**
     * Delegates to the swipe controller, so this needs doInit to have run; InspectorFolder uses it
     * to decide whether the temperature text animates.
     */
    public int getSelectedPageIndex() {
        return mySwipeController.getCurrentIndex();
    }

    public ListScroller getSwipeController() {
        return mySwipeController;
    }

    public float getTextAlpha() {
        return myTextAlpha;
    }
    
    public int getTextColor() {
        return myTextColor;
    }
    
    /**
     * Subclasses supply the temperature text; InspectorFolder temporarily moves it into itself
     * during a morph and later restores it.
     */
    protected abstract TemperatureText doGetTemperatureTxt();

    protected void doSchemeChange() {
    }

    /**
     * Set visibility of crumb bar. Must be set before the inspector is initialized
     * @param visible Flag indicating whether crumb bar must be visible
     */
    public void setCrumbBarVisible(boolean visible) {
        myIsCrumbBarVisible = visible;
    }
}
