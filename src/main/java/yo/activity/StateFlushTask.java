/*
 * When run, asks the main fragment's GL controller to save its state.
 */
package yo.activity;

class StateFlushTask implements Runnable{
	final MainFragment fragment;

	StateFlushTask(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.glController.saveState();
	}
}
