/*
 * Hosts a TimeLabel for a moment inside a content control whose size comes from the display scale,
 * the 12/24-hour setting and the device type. The size is computed when the control joins a stage,
 * and also on each time-format change when debug logging is enabled. doPickSkin can swap in an
 * optional transparent skin.
 */
package yo.lib.yogl.ui;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.control.ContentControl;

import rs.lib.time.Moment;

public class TimeIndicator extends ContentControl {

    private EventListener onTimeFormatChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateSize();
        }
    };

    private DisplayObject myTransparentSkin;

    private boolean myIsTransparent = false;
	
	public TimeIndicator(Moment moment) {
	    super(new TimeLabel(moment));

	    name = "timeIndicator";
	}
	
	private void updateSize() {
		float s = stage.getKeyHandler().scale;
		// At scale 2 in 12-hour format, width is 200 + 40 = 240 and height is 68. On a non-phone
		// device both grow by 1.5, to 360 × 102.
		float width = 100 * s;
		if (!App.getInstance().getTimeFormatter().is24Hour()) {
			width += 20 * s;
		}
		float height = 34 * s;
		
		if (!DeviceConfig.isPhone) {
			boolean tablet = DeviceConfig.isTablet;
			width *= 1.5;
			height *= 1.5;
		}
		// Both values are cut down to whole pixels.
		setSize((int)width, (int)height);
	}

    @Override
    protected DisplayObject doPickSkin() {
        DisplayObject skin = myDefaultSkin;
        
        if(myIsTransparent) {
            skin = myTransparentSkin;
        }
        
        return skin;
    }

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		// The same debug check guards the removal in doStageRemoved, so adding and removing the
		// listener stay paired.
		if (AppLog.debugEnabled) {
            App.getInstance().onTimeFormatChange.add(onTimeFormatChange);
		}
 		updateSize();
	}

	@Override
	protected void doStageRemoved() {
		if (AppLog.debugEnabled) {
            App.getInstance().onTimeFormatChange.removeListener(onTimeFormatChange);
		}
		super.doStageRemoved();
	}
	
	public void setTransparent(boolean value) {
	    if(myIsTransparent == value) {
	        return;
	    }
	    myIsTransparent = value;
	    invalidateSkin();
	}
	
	public void setTransparentSkin(DisplayObject value) {
	    if(myTransparentSkin == value) {
	        return;
	    }
	    myTransparentSkin = value;
	    invalidateSkin();
	}
}
