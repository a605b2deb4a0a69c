/*
 * Recomputes the composite's label from its pool children through updateLabel.
 */
package app.task.composite;

class LabelRunnable implements Runnable {

	final LabelListener listener;

	LabelRunnable(LabelListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.composite.updateLabel();
	}

}
