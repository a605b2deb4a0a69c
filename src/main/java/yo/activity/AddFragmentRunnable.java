package yo.activity;

/**
 * The host is ready: the main screen's fragment is added.
 */
class AddFragmentRunnable implements Runnable {
	final MainActivity activity;

	AddFragmentRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.addFragment();
	}
}
