/*
 * Batches control validation for one stage and holds its focus manager, scale factor and a
 * property map. scheduleValidation queues a control once and defers validationTask. When that
 * runs, it repeatedly takes the first queued control, climbs to its top Control ancestor and
 * validates that whole tree parent-first, removing each visited control from the batch. It stops
 * when the batch is empty or after 200 passes.
 */
package app.ui.control;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Signal;
import app.thread.DeferredFunction;
import java.util.ArrayList;
import java.util.HashMap;

public class UiManager {

	public Skin rootControl;
	
	public DeferredFunction validationThread;
	
	/**
	 * Controls waiting for the next deferred run, without duplicates; null when no run is pending.
	 */
	public ArrayList<Control> pendingControls;
	
    private Runnable validationTask = new Runnable()
    {

        @Override
        public void run()
        {
        	ArrayList<Control> controls = pendingControls;
            if(controls == null)
            {
                return;
            }
            
            // Nulling the field first means controls scheduled during validate() calls go into a
            // new list and a new deferred run, leaving this loop's list alone.
            pendingControls = null;
            
            if(controls.size() == 0)
            {
                return;
            }
            
            // Each pass clears one top-level tree, so extra passes come only from separate trees.
            // From the 20th pass that still leaves controls, each pass logs a warning with
            // count=20, 21 and so on. The 200th pass ends the loop and drops the rest.
            int cnt = 200;
            boolean verbose = false;
            
            while(true)
            {            	
        		Control root = getTopControl(controls.get(0));
        		validateControlTree(controls, root);
                
                if(controls.size() == 0)
                    break;
                
                cnt--;
                if(cnt <= 180)
                {
                    verbose = true;
                    AppLog.assertFail("WARNING: UiManager.validateAllControls(), too many iterations, count=" + (200 - cnt));
                }
                if(cnt == 0)
                {
                    AppLog.assertFail("RsControl.validateAllControls(), infinite loop, terminated");
                    break;
                }
            }
            
            if(verbose)
            {
                AppLog.debug("validateAllControls done");
            }
        }
    };
    
	/**
	 * Follows parent links while they are Controls and returns the highest one reached, or the
	 * argument itself.
	 */
	private Control getTopControl(Control ctrl)
	{
		Control parent = ctrl;
		DisplayContainer obj = ctrl;
		while(obj != null)
		{
			obj = obj.parent;
			if((obj instanceof Control))
			{
				parent = (Control)obj;
			}
			else
			{
				break;
			}
		}

		return parent;
	}
	
	public Signal changeEvent = new Signal();
	
	private Stage screen;

	public int scaleLevel = 2;
	public float scale = 1;
	
    private HashMap<String, Object> properties = new HashMap<String, Object>();
	
	public UiManager(Stage screen)
	{
		this.screen = screen;
		this.focusManager = new FocusManager(this);
	}

	public Object getProperty(String name)
	{
		return this.properties.get(name);
	}
	
	public void notifyChanged()
	{
		this.changeEvent.dispatch(null);
	}
	
	public void dispose()
	{
		if(this.validationThread != null)
		{
			this.validationThread.dispose();
			this.validationThread = null;
		}
		
		this.rootControl = null;

		if(this.pendingControls != null)
		{
			this.pendingControls.clear();
			this.pendingControls = null;
		}

		this.focusManager.dispose();
		this.focusManager = null;

		this.screen = null;
	}

	private FocusManager focusManager;
	
	public FocusManager getFocusManager()
	{
		return this.focusManager;
	}
	
	public int getIntProperty(String name)
	{
		Object value = getProperty(name);
		// Missing keys and non-Integer values both read as -1, which looks the same as a stored
		// -1.
		if(!(value instanceof Integer))
		{
			return -1;
		}
		return (int)value;
	}
	
	/**
	 * The control leaves the batch first, so null and disposed entries are also removed and cannot
	 * stall the loop.
	 */
	final void validateControlTree(ArrayList<Control> controls, Control ctrl)
   {
        int num;
        DisplayObject element;
        int pos = controls.indexOf(ctrl);
        if(pos != -1)
        {
            controls.remove(pos);
        }
        
        if(ctrl == null)
        {
            AppLog.error("RsControl.validateControlTree(), control is null");
            return;
        }
        
        if(ctrl.isDisposed())
        {
            return;
        }
        
        // Only Control children are followed, so a Control under a plain display object is not
        // reached from here.
        ctrl.validate();
        num = ctrl.children.size();
        for(int i = 0; i < num; ++i)
        {
            element = ctrl.children.get(i);
            if((element instanceof Control))
            {
            	validateControlTree(controls, (Control)element);
            }
        }
    }
    
    public void scheduleValidation(Control ctrl)
    {
        if(validationThread == null)
        {
            // Created once and reused; its label records the thread that scheduled first.
            validationThread = new DeferredFunction(validationTask, "RsControl.validateAllControls(), thread=" + Thread.currentThread());
        }
        
        if(pendingControls == null)
        {
        	pendingControls = new ArrayList<Control>();
        }
        
        if(pendingControls.indexOf(ctrl) != -1)
        {
            return;
        }
        
        pendingControls.add(ctrl);
        validationThread.defer();
    }

	public void setScaleLevel(int level)
	{
		this.scaleLevel = level;
		// scale stays 1 until this runs, although scaleLevel starts at 2.
		this.scale = DeviceConfig.densityFactor(this.scaleLevel);
	}

	public float getFloatProperty(String name)
	{
		Object value = getProperty(name);
		if(value == null)
			return Float.NaN;
		
		// Only boxed Float counts; a Double or Integer reads as NaN, like a missing key.
		if(!(value instanceof Float))
		{
			return Float.NaN;
		}
		
		return (float)value;
	}

	public void setProperties(HashMap<String, Object> properties)
	{
		if(this.properties == properties)
			return;
		
		// The map is kept by reference, so later edits by the caller show through getProperty.
		this.properties = properties;
	}
}
