/*
 * Arranges its children with a pluggable LayoutAlgorithm and sizes itself to the algorithm's
 * result. Each child control's onResize is subscribed when the child is added and unsubscribed
 * when it is removed. Child size changes therefore invalidate this control through
 * ChildResizeListener, unless they happen during doLayout.
 */
package app.ui.control;

import java.util.ArrayList;
import app.display.DisplayObject;
import app.runtime.event.EventListener;
import app.ui.slider.layout.LayoutAlgorithm;
import app.ui.slider.layout.LayoutParams;
import app.ui.slider.layout.LayoutResult;

public class LayoutControl extends Control {
	
	private EventListener resizeListener = new ChildResizeListener(this);
	
	public boolean visibleOnly = true;
	
	/**
	 * True only during doLayout. Children validated there fire onResize, and ChildResizeListener
	 * ignores those events while this is set.
	 */
	boolean inLayout = false;
	 
	private LayoutResult layoutResult = new LayoutResult();

	private LayoutParams layoutParams = new LayoutParams();
	protected LayoutAlgorithm layout;
	
	private ArrayList<DisplayObject> layoutChildren;

	public LayoutControl(LayoutAlgorithm layoutAlgorithm) {
		
		layout = layoutAlgorithm;
		
		layoutChildren =  new ArrayList<DisplayObject>();
	}
	
	@Override
	public void addChild(DisplayObject child) {
		super.addChild(child);
		
		if (child instanceof Control) {
			((Control)child).onResize.add(resizeListener);
		}
		
		invalidate();
	}
	
	/**
	 * Inserts the child at the given index.
	 */
	@Override
	public void addChildAt(DisplayObject child, int index) {
		super.addChildAt(child, index);
		
		if (child instanceof Control) {
			((Control) child).onResize.add(resizeListener);
		}
		invalidate();
	}
	
	/**
	 * Move all elements in proper positions.
	 */
	@Override
	protected void doLayout() {
		
		inLayout = true;
		
		layoutChildren.clear();

		// collect elements can be rearranged
		for (int i = 0; i < children.size(); i++) { 
			
			DisplayObject child = getChildAt(i);
			
			// With visibleOnly set, hidden children are skipped entirely and take no space.
			if (visibleOnly && !child.isVisible()) continue;
			
			// Validate child controls so they resize themselves before arranging.
			if (child instanceof Control) ((Control)child).validate();
			layoutChildren.add(child);
		}
		
		// These are NaN when no explicit size is set.
		layoutParams.prefWidth = explicitWidth;
		layoutParams.prefHeight = explicitHeight;
		
		layout.arrange(layoutChildren, layoutParams, layoutResult);	
		
		// contentLength becomes the width and totalLength the height. They are applied without
		// invalidation because layout is already running.
		setSizeInternal(layoutResult.contentLength, layoutResult.totalLength, false);
		
		inLayout = false;
	}
	
	@Override
	public void removeChild(DisplayObject child) {
		super.removeChild(child);
		
		if (child instanceof Control) {
			((Control)child).onResize.removeListener(resizeListener);
		}
		
		invalidate();
	}

	public void setVisibleOnly(boolean value) {
		
		if (visibleOnly == value) return;
		visibleOnly = value;
		invalidate();
	}
	public LayoutAlgorithm getLayout() {
		return layout;
	}
}
