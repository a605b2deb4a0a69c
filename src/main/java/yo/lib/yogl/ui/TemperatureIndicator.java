/*
 * Shows the temperature from a moment model as centered text, with a small expand mark in the
 * bottom-left corner that can pulse as a hint. doInit builds the text and the mark. doStageAdded
 * attaches listeners for weather, unit-system and color-scheme changes, and doStageRemoved
 * detaches them. Each change ends in update or updateColor, and both read myTxt and stage, so they
 * need doInit to have run and the control to be on a stage. doPickSkin picks the default or the
 * transparent skin.
 */
package yo.lib.yogl.ui;

import app.runtime.AppLog;
import app.display.AnimatedSprite;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.core.display.text.NotificationStyler;
import app.core.display.text.TextField;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.UntypedEvent;
import app.runtime.event.ValueEvent;
import app.ui.box.DisplayUtil;
import app.ui.control.ContentControl;
import app.ui.control.UiManager;
import app.units.UnitManager;
import app2.ThreadSession;

import rs.lib.util.Timer;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.WeatherUtil;

public class TemperatureIndicator extends ContentControl {
	/**
	 * Read in doInit when the text field is created, so it must be assigned before initialization.
	 */
	public NotificationStyler fontStyle;

    private EventListener onMomentModelChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Only a full change or a weather change refreshes the text; all other deltas are
			// ignored.
			MomentModelDelta delta = (MomentModelDelta)((ValueEvent)event).value;
			if (delta.all || delta.weather) {
				update();
			}
		}
	};

	private EventListener onUnitSystemChange = new EventListener() {
		public void onEvent(Event event) {
			// The refresh is posted to this control's thread controller instead of being run
			// inside the unit-system event.
			getThreadController().post(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}		
	};
	
    private EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateColor();
        }
    };

    private DisplayObject myExpandMark;
	private Timer myHighlightTimer;
	private boolean myIsExpandHintVisible;
	private MomentModel myMomentModel;
	private DisplayContainer myTransparentSkin;
	private TextField myTxt;
	/**
	 * Runs on each 16 ms tick of the highlight timer and changes the mark's alpha only while the
	 * hint is visible.
	 */
	private EventListener tickHighlight = new EventListener() {
		@Override
		public void onEvent(Event e) {
			UntypedEvent ue = (UntypedEvent)e;
			
			if (myIsExpandHintVisible && myExpandMark != null) {
				float alpha = 1;
				
				// Alpha pulses between 0 and 1 over each highlight period
				float k = Math.abs((float)(myHighlightTimer.getElapsedTime() % myHighlightPeriod) / myHighlightPeriod - 0.5f) * 2;
				// With a 1500 ms period, 375 ms elapsed gives |0.25 − 0.5| × 2 = 0.5, 750 ms gives
				// 0, and 1500 ms gives 1 again.
				alpha *= k;
				
				myExpandMark.setAlpha(alpha);
			}
		}
	};

	/**
	 * Dispatched with a null payload, only when the expandable flag actually changes.
	 */
	public Signal onExpandableChange = new Signal();

	private boolean myIsExpandable = false;

	private boolean myIsTransparent = false;

	/**
	 * Length in milliseconds of one full fade-out-and-in cycle of the expand mark.
	 */
	private int myHighlightPeriod = 1500;
	
	
	public TemperatureIndicator(MomentModel momentModel) {
		super(null);
		myMomentModel = momentModel;
		name = "TemperatureIndicator";
	}
	
	private void update() {
		String text = WeatherUtil.formatTemperature(myMomentModel.weather, false);
        myTxt.setText(text);
        
        updateColor();

        // The mark's visibility follows the expandable flag on every refresh.
        if(myExpandMark != null) myExpandMark.setVisible(myIsExpandable);
        
		invalidate();
	}

	private void updateColor() {
		// Color and alpha are the stage key handler's "color" and "alpha" properties, and
		// onSchemeChange re-reads them on each scheme change.
		UiManager s = stage.getKeyHandler();
		int color = s.getIntProperty("color");
		float alpha = s.getFloatProperty("alpha");
		
		myTxt.setColor(color);
		myTxt.setAlpha(alpha);

		myExpandMark.setColor(0xffffff);
		// While the hint pulses, tickHighlight controls the mark's alpha, so the scheme alpha is
		// not written over it.
		if(!myIsExpandHintVisible) myExpandMark.setAlpha(alpha);
	}

    @Override
    protected void doDispose() {
        super.doDispose();

        // Stopping and dropping the timer ends highlight ticks; a later setExpandHintVisible
        // creates a new timer.
        if(myHighlightTimer != null) {
            myHighlightTimer.stop();
            myHighlightTimer = null;
		}
    }

    @Override
    protected void doInit() {
        myTxt = new TextField(fontStyle);
        addChild(myTxt);

        // The mark is an animated sprite built from the current thread session's "expand-mark"
        // textures, and it stays hidden until the control is expandable.
        myExpandMark = new AnimatedSprite(ThreadSession.current().worker.getTextures("expand-mark"));
        myExpandMark.setColor(0xffffff);
        myExpandMark.setVisible(false);
        addChild(myExpandMark);

        boolean b = AppLog.debugEnabled;
    }

    @Override
	protected void doLayout() {
		// Layout needs the stage's scale, so nothing is positioned while the control is detached.
		if(stage == null) return;
		
        // A pending skin change is applied first, so the size set at the end goes to the skin now
        // in use.
        if(myIsInvalidSkin) {
            updateSkin();
        }
		
        int m = 0;
		
		// Centers the text. For example, width 200 and text width 60 give x = floor(100 − 30) =
		// 70, since m is 0.
		myTxt.setX((float)(Math.floor(getWidth()/2 - myTxt.getWidth()/2 - m)));
		myTxt.setY((float)(Math.floor(getHeight()/2 - myTxt.getHeight()/2)));
		
		float s = stage.getKeyHandler().scale;
		// The mark sits 4 scaled pixels in from the left and bottom edges, which is 8 pixels at
		// scale 2.
		myExpandMark.setX((int)(4 * s));
		myExpandMark.setY((int)(actualHeight - DisplayUtil.getHeightOf(myExpandMark) - 4 * s));
		
        DisplayUtil.setSize(mySkin, actualWidth, actualHeight);
	}
	
    @Override
	protected DisplayObject doPickSkin() {
	    DisplayObject skin = myDefaultSkin;
	    
	    // When transparent, the skin given to setTransparentSkin is returned in place of the
	    // default.
	    if(myIsTransparent) {
	        skin = myTransparentSkin;
	    }
	    
	    return skin;
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
        stage.getKeyHandler().changeEvent.add(onSchemeChange);
		myMomentModel.onChange.add(onMomentModelChange);
		UnitManager.getInstance().eventDispatcher.add(onUnitSystemChange);

		// Refreshes right away so the text matches the model at attach time rather than at its
		// next change.
		update();
	}
	
	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
        // Removes the same three listeners that doStageAdded registered.
        stage.getKeyHandler().changeEvent.removeListener(onSchemeChange);
		myMomentModel.onChange.removeListener(onMomentModelChange);
		UnitManager.getInstance().eventDispatcher.removeListener(onUnitSystemChange);
	}

	public TextField getTxt() {
		return myTxt;
	}
	
	public boolean isExpandable() {
		return myIsExpandable;
	}

	public void setExpandHintVisible(boolean value) {
		if(myIsExpandHintVisible == value) return;
		
		myIsExpandHintVisible = value;
		// The 16 ms timer is created on the first actual change and restarted on every later one.
		// With the hint off, tickHighlight leaves the mark's alpha alone.
		if(myHighlightTimer == null) {
			myHighlightTimer = new Timer(16);
			myHighlightTimer.dispatcher.add(tickHighlight);
		}
		myHighlightTimer.start();
	}
	
	public void setExpandable(boolean value) {
		if(myIsExpandable == value) return;
		myIsExpandable = value;
		if(myExpandMark != null) myExpandMark.setVisible(value);
		// Invalidating the skin makes the change show up on the next validation, and the signal
		// tells listeners about it.
		invalidateSkin();
		onExpandableChange.dispatch(null);
	}
	
	public void setTransparent(boolean value) {
	    if(myIsTransparent == value) {
	        return;
	    }
	    myIsTransparent = value;
	    // doPickSkin reads this flag when the skin is next validated; setting the same value does
	    // nothing.
	    invalidateSkin();
	}
	
	public void setTransparentSkin(DisplayContainer value) {
	    if(myTransparentSkin == value) {
	        return;
	    }
	    myTransparentSkin = value;
	    invalidateSkin();
	}
}
