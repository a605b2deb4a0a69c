/*
 * Runs once posted to the main thread, where it forwards the wrapped request's owner and id to
 * MainAppController.applyRequest.
 */
package app;

class ApplyPendingTask implements Runnable {
    ApplyPendingTask(PostApplyTask task) {
        this.task = task;
    }

    final PostApplyTask task;

    @Override
    public void run() {
        ApplyRequest request = this.task.request;
        MainAppController.applyRequest(request.owner, request.id);
    }
}
