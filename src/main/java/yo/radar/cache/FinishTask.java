/*
 * Runs on the handler's thread and fires the fetch request's listeners with a null event.
 */
package yo.radar.cache;

class FinishTask implements Runnable {

    final FetchTask task;

    FinishTask(FetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.request.listeners.dispatch(null);
    }
}
