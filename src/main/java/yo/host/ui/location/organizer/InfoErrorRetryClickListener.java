package yo.host.ui.location.organizer;

import android.view.View;

import app.task.composite.TaskEvent;

class InfoErrorRetryClickListener implements View.OnClickListener {
    final InfoLoadListener holder;
    final TaskEvent result;


    InfoErrorRetryClickListener(InfoLoadListener holder, TaskEvent result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        // Unlike the suggestions retry, this one does not hide the retry button.
        this.holder.activity.progressContainer.setVisibility(View.VISIBLE);
        this.result.resolutionCallback.onResolved(true, true);
    }
}
