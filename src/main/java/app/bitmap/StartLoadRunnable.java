/*
 * Decides how a request gets its buffer, trying in order: join a running load for the same key,
 * take a buffer already cached, or create and start a new BitmapLoadTask.
 */
package app.bitmap;

class StartLoadRunnable implements Runnable {
    final BitmapRequestTask request;

    StartLoadRunnable(BitmapRequestTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.myIsCancelled) return;
        // Joining keeps one load per key; the running task is the one each BitmapLoadTask records
        // in its entry through onLoadTaskStart.
        BitmapLoadTask loadTask = BitmapManager.getInstance().getLoadTask(request.path, request.fromAssets);
        if (loadTask != null) {
            loadTask.onFinishSignal.addListener(request.listener);
            return;
        }

        request.pixelBuffer = BitmapManager.getInstance().peekBuffer(request.path, request.fromAssets);
        if (request.pixelBuffer != null) {
            // done is posted on the request's own controller rather than called here.
            request.myThreadController.post(new DoneRunnable(this));
            return;
        }

        if (request.path != null) {
            loadTask = new BitmapLoadTask(request.path, request.fromAssets);
        }
        else {
            if (request.context != null) {
                loadTask = new BitmapLoadTask(request.context, request.resourceId);
            }
            else {
                throw new IllegalStateException("Unexpected input, myPath=" + request.path + ", myContext=" + request.context);
            }
        }

        // The listener and loadTask are set before start, so both the finish and a cancel reach
        // the new task.
        loadTask.onFinishSignal.addListener(request.listener);
        request.loadTask = loadTask;
        request.loadTask.start();
    }
}
