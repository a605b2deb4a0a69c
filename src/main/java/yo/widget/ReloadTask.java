/*
 * Runnable that sets the given widget's reloading state to true.
 */
package yo.widget;

class ReloadTask implements Runnable {

	ReloadTask(PreviewWidget widget) {
		owner = widget;
	}

	final PreviewWidget owner;

	@Override
	public void run() {
		PreviewWidget.setReloading(owner, true);
	}
}
