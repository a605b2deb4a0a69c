/*
 * Full-stage overlay with a solid background that hosts one WaitScreenPage at a time and fades in
 * and out. A Timer tick interpolates alpha over fadeIntervalSec. fadeIn and fadeOut store the
 * caller's callback plus an internal handler, which onFadeFinish runs once when the fade completes
 * or is cancelled. updatePageAttach attaches the page only while the screen is visible and has a
 * parent. The screen is complete when the task is finished and the page is complete; this is
 * recomputed on task finish, task change and page changes, and announced through onCompleteChange.
 */
package yo.lib.yogl.ui.screen.wait;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.display.Quad;
import app.core.display.text.NotificationStyler;
import app.task.composite.Task2;
import app.ui.box.LayoutBox;

import rs.lib.util.Timer;

import yo.lib.model.location.LocationManager;

public class WaitScreen extends LayoutBox {
	/**
	 * isCompleted is false when a fade was cancelled by another fade starting.
	 */
	public static interface FinishCallback {
		void onFinish (boolean isCompleted);
	}
	
	/**
	 * When set, every alpha is scaled by 0.8, so the screen never becomes fully opaque.
	 */
	public static boolean DEBUG_TRANSPARENT = false;
	public NotificationStyler smallFontStyle;
	public NotificationStyler temperatureFontStyle;
	public NotificationStyler mediumFontStyle;
	public Signal onCompleteChange;
	public float fadeIntervalSec = .400f;
	private static final int BACKGROUND = 0x142637;
	private boolean myIsTransparent = false;
	private Task2 myTask;
	private Quad myBackground;
	private long myStartMs = 0;
	private float myStartAlpha = 0;
	private float myFinishAlpha = 0;
	/**
	 * True from the start of fadeTo until completeFade or cancelFade.
	 */
	private boolean myIsFadePending = false;
	public Signal onVisibleChange;
	public Signal onTransparentChange;
	private WaitScreenPage myPage;
	private boolean myIsComplete;
	private LocationManager myLocationManager;
	
	public WaitScreen () {
		name = "WaitScreen";
		myBackground = new Quad();
		myBackground.setColor(BACKGROUND);
		myBackground.name = "background";
		addChild(myBackground);
		onCompleteChange = new Signal();
		onVisibleChange = new Signal();
		onTransparentChange = new Signal();
		myPage = null;
		onCompleteChange = new Signal();
		myTimer = new Timer(1);
	}
	
	private void cancelFade () {
		// A cancelled fade reports false to its pending handler.
		if (myIsFadePending) {
			myTimer.stop();
			myTimer.dispatcher.removeListener(tick);
			onFadeFinish(false);
		}
		myIsFadePending = false;
	}
	
	private void completeFade () {
		myIsFadePending = false;
		myTimer.stop();
		myTimer.dispatcher.removeListener(tick);
		onFadeFinish(true);
	}
	
	/**
	 * The caller's callback, forwarded by onFadeIn or onFadeOut; the handler below is cleared
	 * before running, so each fade finishes at most once.
	 */
	private FinishCallback myFadeFinishCallback;
	private FinishCallback myFadeFinishHandler;
	
	private void fadeTo (float alpha) {
		if (myIsFadePending) {
			cancelFade();
		}
		// Already at the target: finish as completed at once, without starting the timer.
		if (getAlpha() == alpha) {
			onFadeFinish(true);
			return;
		}
		myStartMs = System.currentTimeMillis();
		myStartAlpha = getAlpha();
		myFinishAlpha = alpha;
		myIsFadePending = true;
		myTimer.dispatcher.add(tick);
		// Cancelling before start restarts the timer from a fresh interval.
		myTimer.cancel();
		myTimer.start();
	}
	
	public void fadeIn (FinishCallback callback) {
		if (myIsFadePending) cancelFade();
		myFadeFinishCallback = callback;
		myFadeFinishHandler = onFadeIn;
		// Made visible first so the rising alpha can be seen.
		setVisible(true);
		fadeTo(1);
	}
	
	private FinishCallback onFadeIn = new FinishCallback() {
		@Override
		public void onFinish (boolean isCompleted) {
			FinishCallback callback = myFadeFinishCallback;
			myFadeFinishCallback = null;
			if (callback != null) callback.onFinish(isCompleted);
		}
	};
	
	public void fadeOut (FinishCallback callback) {
		if (myIsFadePending) cancelFade();
		myFadeFinishCallback = callback;
		myFadeFinishHandler = onFadeOut;
		
		// While the engine is paused, alpha is set to 0 directly and the timer is not used.
		if (stage.engine.paused){
			// Engine is paused, just finish fading
			setAlpha(0);
			onFadeFinish(true);
		}
		else
			// Do usual fade out
			fadeTo(0);
		}
	
	
	private FinishCallback onFadeOut = new FinishCallback() {
		@Override
		public void onFinish (boolean isCompleted) {
			FinishCallback callback = myFadeFinishCallback;
			myFadeFinishCallback = null;
			// The screen is hidden before the caller's callback runs, so the callback may show it again.
			setVisible(false);
			if (callback != null) callback.onFinish(isCompleted);
		}
	};
	
	private void onFadeFinish (boolean isCompleted) {
		FinishCallback handler = myFadeFinishHandler;
		myFadeFinishHandler = null;
		if (handler != null) handler.onFinish(isCompleted);
	}
	
	/**
	 * Instantly hides screen
	 */
	public void instantFadeOut(){  
		setVisible(false);
		setAlpha(0);
	}
	
	/**
	 * Instantly shows screen
	 */
	public void instantFadeIn(){  
		setVisible(true);
		setAlpha(1);
	}

	private EventListener tick = new EventListener() {
		public void onEvent (Event e) {
			long ms = System.currentTimeMillis();
			if (ms < myStartMs) myStartMs = ms; // System time was corrected
			// Example: 200 ms into a 0.4 s fade gives p = 0.5, so a fade from 0 to 1 sets alpha
			// 0.5.
			float p = (ms - myStartMs) / (fadeIntervalSec * 1000);
			boolean complete = false;
			// Clamped so the last tick lands exactly on the target alpha.
			if (p > 1) {
				p = 1;
				complete = true;
			}
			float alpha = myStartAlpha + (myFinishAlpha - myStartAlpha) * p;
			WaitScreen.this.setAlpha(alpha);
			if (complete) WaitScreen.this.completeFade();
		}
	};
	private Timer myTimer;
	
	@Override
	protected void doContentVisible (boolean value) {
		// While visible, the screen follows stage invalidation so it keeps the full stage size.
		if (stage != null) {
			if (value) {
				stage.invalidator.add(onStageResize);
				setSize(stage.getWidth(), stage.getHeight());
				invalidate();
				apply();
			}
			else {
				stage.invalidator.removeListener(onStageResize);
			}
		}
		updatePageAttach();
		onVisibleChange.dispatch(null);
	}
	
	private EventListener onStageResize = new EventListener() {
		public void onEvent (Event e) {
			if(!isVisible())
				return;
			WaitScreen.this.setSize(stage.getWidth(), stage.getHeight());
			apply();
		}
	};
	
	private EventListener onPageCompleteChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			validateComplete();
		}
	};
	
	public boolean isTransparent () {
		return myIsTransparent;
	}
	
	@Override
	public void setAlpha (float value) {
		if (DEBUG_TRANSPARENT) value *= .8f;
		// Any alpha other than 1 counts as transparent; listeners hear only real changes.
		boolean valid = value != 1;
		if (myIsTransparent != valid) {
			myIsTransparent = valid;
			onTransparentChange.dispatch(null);
		}
		super.setAlpha(value);
	}
	
	public void setTask (Task2 task) {
		Task2 oldTask = myTask;
		if (oldTask == task) return;
		// The finish listener moves to the new task, and the page hears of the swap before
		// completeness is recomputed.
		if (myTask != null) myTask.onFinishSignal.removeListener(onTaskFinish);
		oldTask = myTask;
		myTask = task;
		if (myPage!=null) myPage.onTaskChange(task, oldTask);
		if (myTask != null) myTask.onFinishSignal.add(onTaskFinish);
		validateComplete();
	}
	
	private EventListener onTaskFinish = new EventListener() {
		@Override
		public void onEvent (Event e) {
			validateComplete();
		}
	};
	
	public void setPage (WaitScreenPage page) {
		if (myPage == page) return;
		if (myPage != null) {
			myPage.onCompleteChange.removeListener(onPageCompleteChange);
			if (myPage.isAttached()) {
				myPage.detach();
				removeChild(myPage);
			}
		}
		// page must be non-null here, since it is dereferenced.
		page.onCompleteChange.add(onPageCompleteChange);
		myPage = page;
		updatePageAttach();
	}
	
	public WaitScreenPage getPage () {
		return myPage;
	}
	
	private void updatePageAttach() {
		if (myIsDisposed) return;
		boolean isAttachable = isVisible() && parent != null;
		WaitScreenPage page = myPage;
		if (page == null) return; 
		if (page.isAttached() == isAttachable) return;
		if (!isAttachable) {
			page.detach();
			removeChild(page);
		} else {
			addChild(page);
			// Sized before attach so the page's doAttach sees the screen's size.
			page.setSize(getWidth(), getHeight());
			page.attach();
			invalidate();
		}
	}
	
	public Task2 getTask () {
		return myTask;
	}

	@Override
	public void doStageAdded () {
		super.doStageAdded();
		if (isContentVisible()) {
			setSize(stage.getWidth(), stage.getHeight());
		}
	}
	
	@Override
	public void doStageRemoved () {
		super.doStageRemoved();
	}
	
	private void validateComplete () {
		// With no task set, the screen is not complete.
		boolean complete = myTask != null && myTask.isFinished();
		// Pages start complete, so a page that never calls setComplete does not hold the screen
		// back.
		if (myPage != null) complete = complete && myPage.isComplete();
		if (myIsComplete == complete) return;
		myIsComplete = complete;
		onCompleteChange.dispatch(null);
	}

	@Override
	protected void doDispose () {
		// Only a page outside the display tree is disposed here.
		if (myPage != null && myPage.parent == null) {
			myPage.dispose();
			myPage = null;
		}
		myProgressPage = null;
		myTimer.stop();
		myTimer = null;
	}
	
	private ProgressWaitPage myProgressPage;
	
	public ProgressWaitPage requestProgressPage () {
		if (myProgressPage == null) {
			// Built with the manager from setLocationManager at first call; later managers do not
			// reach the cached page.
			myProgressPage = new ProgressWaitPage(this, myLocationManager);
		}
		return myProgressPage;
	}
	
	public ProgressWaitPage getProgressPage () {
		return myProgressPage;
	}
	
	@Override
	protected void doLayout () {
		if (myPage != null) myPage.setSize(getWidth(), getHeight());
		myBackground.setSize(getWidth(), getHeight());
	}
	
	public void setLocationManager (LocationManager manager) {
		myLocationManager = manager;
	}

}
