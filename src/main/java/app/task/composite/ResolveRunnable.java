package app.task.composite;

class ResolveRunnable implements Runnable {

	final Task2 task;
	
	final TaskEvent event;
	
	final TaskEvent retryEvent;
	
	
	ResolveRunnable(Task2 b_, TaskEvent d_, TaskEvent d1) {
		task = b_;
		event = d_;
		retryEvent = d1;
	}
	
	
	@Override
	public void run() {
		// Resolution becomes a retry mark and is always followed by done.
		if (event.isResolved()) {
			retryEvent.markRetry();
		}
		
		retryEvent.markDone();
	}
	
}
