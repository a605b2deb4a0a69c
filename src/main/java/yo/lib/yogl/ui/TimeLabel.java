/*
 * Draws a Moment's time as hour text, a colon, minute text and an optional am/pm suffix, placed
 * around a center point. While the moment is live, a one-second tick timer refreshes the text and
 * sets the colon for the current second. A 16 ms timer spins the colon through second 59.
 * Listeners for moment, time-format and color-scheme changes, plus debug GMT changes, are added on
 * stage add and removed on stage removal, and each leads to update or a color refresh. The text
 * fields exist only after doInit, which every update path depends on.
 */
package yo.lib.yogl.ui;

import app.runtime.App;
import app.runtime.AppLog;
import app.display.Quad;
import app.display.TexturedQuad;
import app.core.display.text.NotificationStyler;
import app.core.display.text.TextField;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.ScaleInfo;
import app.ui.control.Control;
import app.ui.control.UiManager;

import java.util.Locale;
import java.util.Vector;

import rs.lib.time.Moment;

import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

public class TimeLabel extends Control {

	/**
	 * With APPEND the colon stays at the horizontal center. With EXPAND (the default) the colon
	 * shifts left by the am/pm width so the whole string is centered.
	 */
	public static int AMPM_STYLE_APPEND = 1;
	
	public static int AMPM_STYLE_EXPAND = 0;
	
	private static boolean SHOW_DEBUG_QUAD = false;
	
	/**
	 * Both styles are read in doInit when the text fields are built, so they must be set before
	 * initialization.
	 */
	public NotificationStyler ampmFontStyle;

	public NotificationStyler fontStyle;

    private EventListener tick = new EventListener() {

		@Override
		public void onEvent(Event event) {
            update();
            
            // After each one-second refresh, the timer is re-evaluated, which also sets the colon
            // for the new second.
            validateTickTimer();
		}
	};
	
    private EventListener tickAnimate = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
            // s is the number of seconds since the spin started, and rotation grows by 2π per
            // second. For example, 250 ms elapsed gives π/2, so the colon makes one full turn
            // during second 59.
            double s = (System.currentTimeMillis() - myAnimateStartMs)/1000f;
            
            myColumnTxt.setRotation((float)(s * (2 * Math.PI)));
		}
	};
	
	private EventListener onTimeFormatChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	private EventListener onDebugGmtChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// The refresh is posted to the thread controller instead of being run inside the GMT
			// event.
			getThreadController().post( new Runnable() {
	                
				@Override
				public void run() {
					update();
				}		});
		}
	};
	
	private EventListener onMomentChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
            update();
			
			validateTickTimer();
		}
	};

	private EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateTextColor();
        }
    };
    

	private TextField myAmpmTxt;
	private long myAnimateStartMs;
    /**
     * When false, the am/pm field is hidden whatever the formatter returns.
     */
    public boolean showAmpm = true;
    private TextField myColumnTxt;
    private Quad myDebugQuad;
	private TextField myLeftTxt;

    private TextField myRightTxt;
	
	private Moment myMoment;

	private Timer myTickTimer;
    
    public int ampmStyle = AMPM_STYLE_EXPAND;
    
    private boolean myAnimateColumn = true;
	private Timer myTimer;
    
	public TimeLabel(Moment moment) {
		myMoment = moment;
		// The tick timer is built here, but its tick listener is attached only while the label is
		// on a stage.
		myTickTimer = new Timer(1000);
	}
	
	private void updateColumn(int second, boolean force) {
		// Odd seconds hide the column, except the last one which starts the spin animation
		boolean noTicks = second % 2 != 0 && !force;
		
		myColumnTxt.setVisible(true);
		myColumnTxt.setRotation(0);
		myTimer.stop();
		
		// For example, second 58 shows a still colon, 57 hides it and 59 starts the spin. A forced
		// call always leaves the colon visible and still.
		if (noTicks) {
			if (second == 59) {
				myAnimateStartMs = System.currentTimeMillis();
				myTimer.start();
			}
			else {
				myColumnTxt.setVisible(false);
			}
		}
	}
	
	private void updateTextColor() 
	    {
	        UiManager s = stage.getKeyHandler();
	        int color = s.getIntProperty("color");
	        // The value -1 means no color and NaN means no alpha; in those cases all four fields
	        // keep what they had.
	        if (color != -1) {
	            myLeftTxt.setColor(color);
	            myColumnTxt.setColor(color);
	            myRightTxt.setColor(color);
	            myAmpmTxt.setColor(color);
	        }
	        float alpha = s.getFloatProperty("alpha");
	        if (!Float.isNaN(alpha)) {
	            myLeftTxt.setAlpha(alpha);
	            myColumnTxt.setAlpha(alpha);
	            myRightTxt.setAlpha(alpha);
	            myAmpmTxt.setAlpha(alpha);
	        }
	    }
	
	private void validateTickTimer() {
		myTickTimer.stop();
		
		// When ticking is off, force is passed as true so the colon stays steady and visible, and
		// the tick timer stays stopped.
		boolean mayAnimate = myMoment.isLive() && !AppLog.isTestMode && myAnimateColumn;
		
		long time = myMoment.getLocalTimeMs();
		// Second within the minute: local time 125 400 ms gives 125400 % 60000 = 5400, which is
		// second 5.
		int second = (int)Math.floor((time % (60 * 1000)) / 1000);
		
		updateColumn(second, !mayAnimate);
		
		if (!mayAnimate) {
			return;
		}
		myTickTimer.start();
	}

	@Override
	protected void doInit() {
		if (SHOW_DEBUG_QUAD) {
			myDebugQuad = new Quad();
			myDebugQuad.setColor(0xffff0000);
			addChild(myDebugQuad);
		}
		
		myLeftTxt = new TextField(fontStyle);
		addChild(myLeftTxt);
		
		myColumnTxt = new TextField(fontStyle);
		addChild(myColumnTxt);
		myColumnTxt.setText(":");
		
		myRightTxt = new TextField(fontStyle);
		addChild(myRightTxt);

		myAmpmTxt = new TextField(ampmFontStyle);
		addChild(myAmpmTxt);

		// Drives the colon spin; updateColumn starts it only at second 59.
		myTimer = new Timer(16);
		myTimer.dispatcher.add(tickAnimate);
	}

	@Override
	protected void doLayout() {
		if (SHOW_DEBUG_QUAD) {
			myDebugQuad.setSize(200, getHeight());
		}
		
		if(stage == null) return;
		
		TextField col = myColumnTxt;
		TextField ampm = myAmpmTxt;
		
		float ampmWidth = 0;
		if (ampm.isVisible() && ampmStyle == AMPM_STYLE_EXPAND) {
			ampmWidth = ampm.getWidth();
		}

		// Sizes are scaled by the colon's height relative to 51. For example, a colon height of
		// 102 gives s = 2 and a margin of 8.
		float s = col.getHeight() / 51;
		float margin = 4 * s;
		
		float offset = 1 * s;
		// The pivot is near the colon's middle, nudged by offset and margin, so the spin turns
		// around its center.
		col.setPivotX((float)Math.floor(col.getWidth()/2 + offset));
		col.setPivotY((float)Math.floor(col.getHeight()/2 + margin));

		float w = actualWidth;
		
		// For example, w = 300, am/pm width 40 and margin 8 put the colon at 126 in EXPAND style,
		// compared with 150 for APPEND.
		float dx = (w - ampmWidth - margin)/2;
		float x = w/2;
		if (ampmStyle == AMPM_STYLE_EXPAND) {
			x = dx;
		}
		float y = (float)Math.floor(getHeight()/2 + 0);
		
		
		col.setX((float)Math.floor(x));
		col.setY((float)Math.floor(y));
		offset = 5 * s;
		// The hour text ends 5 scaled pixels before the colon's left half, and the minutes start
		// the same distance after its right half.
		myLeftTxt.setX((float)Math.floor(x - myLeftTxt.getWidth() - col.getWidth()/2 - offset));
		myLeftTxt.setY((float)Math.floor(y));
		myLeftTxt.setPivotY((float)Math.floor(col.getHeight()/2));
		
		myRightTxt.setX((float)Math.floor(x + col.getWidth()/2 + offset));
		myRightTxt.setY((float)Math.floor(y));
		myRightTxt.setPivotY((float)Math.floor(col.getHeight()/2));
		
		float aHeight = ampm.getHeight();
		// When there are glyphs, the first glyph's bottom edge (height + y) is used in place of
		// the field height.
		Vector<TexturedQuad> chars = ampm.getGlyphs();
		if (chars.size() != 0) {
			TexturedQuad char0 = chars.get(0);
			aHeight = char0.getHeight() + char0.getY();
		}
		float yOffset = 0;
		ampm.setX((int)Math.floor(myRightTxt.getX() + myRightTxt.getWidth() + margin));
		// Places the am/pm so that bottom edge sits 15 scaled pixels below the vertical center.
		ampm.setY((int)(getHeight()/2 + yOffset + 15 * s - aHeight));
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
        stage.getKeyHandler().changeEvent.add(onSchemeChange);
		myTickTimer.dispatcher.add(tick);
		myMoment.onChange.add(onMomentChange);
        App.getInstance().onTimeFormatChange.add(onTimeFormatChange);
		if (AppLog.debugEnabled) {
			TimeUtil.onDebugGmtChange.add(onDebugGmtChange);
		}
		// The colon state is set before the text refresh, so the first layout already has the
		// right colon.
		validateTickTimer();
		
		update();
	}
	
	@Override
	protected void doStageRemoved() {
        stage.getKeyHandler().changeEvent.removeListener(onSchemeChange);
		myTickTimer.stop();
		myTimer.stop();
		myTickTimer.dispatcher.removeListener(tick);
		myMoment.onChange.removeListener(onMomentChange);
        App.getInstance().onTimeFormatChange.removeListener(onTimeFormatChange);
		if (AppLog.debugEnabled) {
			TimeUtil.onDebugGmtChange.removeListener(onDebugGmtChange);
		}
		super.doStageRemoved();
	}

	public int getMaxHeight() {
		return (int) myLeftTxt.getHeight();
	}
	
	public boolean isAnimateColumn() {
		return myAnimateColumn;
	}

	public void setAnimateColumn(boolean value) {
		if(myAnimateColumn == value) return;
		myAnimateColumn = value;
		validateTickTimer();
	}

	public void setShadow(ScaleInfo shadow) {
		myLeftTxt.setShadow(shadow);
		myColumnTxt.setShadow(shadow);
		myRightTxt.setShadow(shadow);
		myAmpmTxt.setShadow(shadow);
	}
	
	public void update() {
        TimeFormatter f = App.getInstance().getTimeFormatter();
        long time = myMoment.getLocalTimeMs();

		String text = f.formatHour(time);
		myLeftTxt.setText(text);

		// time / 60000 is whole minutes. For example, 3 723 000 ms gives 62, and 62 % 60 = 2.
		int minute = (int)Math.floor(time/60000) % 60;

        text = TimeFormatter.formatMinute(minute);
		myRightTxt.setText(text);

		boolean ampmVisible = false;
		if (showAmpm) {
			text = f.formatAmPm(time);
			// An empty am/pm string, as in 24-hour format, hides the field.
			ampmVisible = !"".equals(text);
			if (ampmVisible) {
				myAmpmTxt.setText(text.toLowerCase(Locale.getDefault()));
			}
		}
		myAmpmTxt.setVisible(ampmVisible);
		updateTextColor();
		
		invalidate();
		// Validating right after invalidating applies the new text's layout at once.
		validate();
	}
}
