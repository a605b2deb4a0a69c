/*
 * Tracks which registered control has focus and moves focus with the d-pad by comparing screen
 * rectangles. onKeyEvent turns arrow presses into moveFocus, which measures each visible
 * candidate's global rectangle against the focused control's and calls setFocused(true) on the
 * nearest one in that direction. setFocusedControl records the new owner, unfocuses the old one
 * and raises focusChanged. A left move with no target raises focusLost instead. dispose nulls the
 * control list, so it must be the last call.
 */
package app.ui.control;

import android.view.KeyEvent;
import app.display.KeyInputEvent;
import app.display.Rectangle;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;
import java.util.ArrayList;

public class FocusManager {

	/**
	 * Candidates for d-pad moves, in registration order; the first entry gets focus when nothing
	 * is focused yet.
	 */
	private ArrayList<Control> controls = new ArrayList<Control>();
	private UiManager manager;

	private Control focusedControl;
	
	public FocusManager(UiManager manager)
	{
		this.manager = manager;
	}

	public void dispose()
	{
		// After this the list is null, so registerControl or any d-pad move would throw a
		// NullPointerException.
		this.controls.clear();
		this.controls = null;
	}
	
	public Control getFocusedControl()
	{
		return this.focusedControl;
	}
	
	/**
	 * Dispatched with a null event after each real change; passing the current control again
	 * raises nothing.
	 */
	public Signal focusChanged = new Signal();
	public Signal focusLost = new Signal();
	
	/**
	 * Also raised by moveFocus when a left move finds no candidate.
	 */
	public void fireFocusLost()
	{
		this.focusLost.dispatch(null);
	}

	public void setFocusedControl(Control focusedControl)
	{
		if(this.focusedControl == focusedControl)
			return;
		
        if (this.focusedControl != null)
        {
        	// The field is cleared before setFocused(false) runs, so if that call reaches back
        	// into this manager it sees no focused control.
        	Control prevFocusedControl = this.focusedControl;
            this.focusedControl = null;
            prevFocusedControl.setFocused(false);
        } 
        
        // setFocused(true) is never called on the new control here; it is only recorded and
        // announced.
        this.focusedControl = focusedControl;
        
		this.focusChanged.dispatch(null);
	}

	
    /**
     * Returns true only for the four arrows on ACTION_DOWN or ACTION_MULTIPLE; key-up and all
     * other keys return false so the caller can handle them.
     */
    public boolean onKeyEvent(KeyInputEvent e)
    {
    	int keyCode = e.getKeyEvent().getKeyCode();
    	int action = e.getKeyEvent().getAction();

        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE)
        {

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            {
            	moveFocus(keyCode);
            	return true;
            }
        }
        return false;
    }

    /**
     * Moves focus to the nearest control on the left, as the left d-pad key does.
     */
    public void focusPrevious()
    {
    	moveFocus(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    /**
     * With an empty list nothing happens; with no current focus the first registered control is
     * focused, visible or not, whatever the direction.
     */
    private void moveFocus(int keyCode)
    {
    	if (controls.size() == 0) 
    	{
    		return;
        }
    	
        if (focusedControl == null)
        {
            controls.get(0).setFocused(true);
            return;
        }

        
        int xd = 0;
        int yd = 0;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
        	xd = -1;
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
        	xd = 1;
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
        	yd = -1;
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
        	yd = 1;
        }
        
        // Both rectangles are converted to global coordinates so controls in different containers
        // can be compared.
        Rectangle r1 = new Rectangle();
        r1.setBounds(0, 0, focusedControl.getWidth(), focusedControl.getHeight());
        DisplayUtil.localToGlobalRect(focusedControl, r1, r1);
        
        Rectangle r2 = new Rectangle();
        Control ctrl = null;
        // Long.MAX_VALUE as a float means no match; a candidate whose dist keeps that value only
        // ties and never wins.
        float minDist = Long.MAX_VALUE;
        
        int num = controls.size();
        for(int i = 0; i < num; i++)
        {
        	Control cand = controls.get(i);
        	// Hidden controls and ancestors of the focused control are skipped, so focus never
        	// jumps to a container holding it.
        	if(cand.isVisible() && !DisplayUtil.isAncestor(cand, focusedControl))
        	{
        		r2.setBounds(0, 0, cand.getWidth(), cand.getHeight());
                DisplayUtil.localToGlobalRect(cand, r2, r2);
                
                float dist = Long.MAX_VALUE;
                
                // Distance is the gap between facing edges on the move axis: a focused right edge
                // at 200 and a candidate at x 250 give 50. Overlapping candidates give a negative
                // gap and rank nearest.
                if(xd == 1 && r2.getX() > r1.getX() && r2.getBottom() > r1.getY())
                {
                	dist = r2.getX() - r1.getRight();
                }
                else if(xd == -1 && r2.getRight() < r1.getRight())
                {
                	dist = r1.getX() - r2.getRight();
                }
                else if(yd == 1 && r2.getY() > r1.getY())
                {
                	dist = r2.getY() - r1.getBottom();
                }
                else if(yd == -1 && r2.getBottom() < r1.getBottom())
                {
                	dist = r1.getY() - r2.getBottom();
                }

                // Strict less-than keeps the earliest registered candidate on ties.
                if(dist < minDist)
                {
                	minDist = dist;
                	ctrl = cand;
                }
        	}
        }
        
        // Only a left move reports focusLost; other directions leave focus unchanged.
        if(ctrl == null)
        {
        	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        	{
        		fireFocusLost();
        	}
        }
        else
        {
        	ctrl.setFocused(true);
        }
    }
  
    /**
     * Registering a control twice adds two entries, and each false call removes just one.
     */
    public void registerControl(Control control, boolean flag)
    {
    	if(flag == true)
    	{
    		controls.add(control);
    	}
    	else
    	{
    		controls.remove(control);
    	}
    }

}
