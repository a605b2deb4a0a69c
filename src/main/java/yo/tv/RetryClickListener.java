/*
 * Handles Retry on the location info error screen. It restores the loading title and resolves the
 * failed download's callback with both flags set to true.
 */
package yo.tv;

import android.view.View;

import app.task.composite.TaskEvent;

class RetryClickListener implements View.OnClickListener {
    final LocationInfoLoadFragment fragment;
    final TaskEvent.ResolutionCallback retryAction;

    RetryClickListener(LocationInfoLoadFragment fragment, TaskEvent.ResolutionCallback retryAction) {
        this.fragment = fragment;
        this.retryAction = retryAction;
    }

    @Override
    public void onClick(View view) {
        fragment.setTitle(fragment.getTitleText());
        retryAction.onResolved(true, true);
    }
}
