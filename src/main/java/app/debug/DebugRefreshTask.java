/*
 * Calls the panel controller's refresh when run; RefreshOnEventListener posts it to the GL thread.
 */
package app.debug;

class DebugRefreshTask implements Runnable {
	final RefreshOnEventListener holder;

	DebugRefreshTask (RefreshOnEventListener holder) { super();
		this.holder = holder;
	}

	@Override
	public void run () {
		this.holder.owner.refresh();
	}
}
