package yo.host.ui.location.organizer;

import android.view.View;

import app.task.composite.TaskEvent;

class ErrorRetryClickListener implements View.OnClickListener {
    final SuggestionsLoadListener holder;
    final TaskEvent result;


    ErrorRetryClickListener(SuggestionsLoadListener holder, TaskEvent result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        this.holder.activity.retryButton.setVisibility(View.GONE);
        this.holder.activity.progressContainer.setVisibility(View.VISIBLE);
        // Answers, with both flags true, the event that SuggestionsLoadListener consumed when the
        // load failed.
        this.result.resolutionCallback.onResolved(true, true);
    }
}
