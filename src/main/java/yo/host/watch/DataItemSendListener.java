/*
 * Completion callback for one Data Layer put. It logs one of three outcomes: a cancellation, a
 * failure together with its exception, or the DataItem that was written. Each log line carries the
 * URI of the PutDataMapRequest the listener was built with.
 */
package yo.host.watch;

import android.support.annotation.NonNull;

import app.runtime.AppLog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;

class DataItemSendListener implements OnCompleteListener<DataItem> {
    final WatchController controller;
    final PutDataMapRequest request;

    DataItemSendListener(WatchController controller, PutDataMapRequest request) {
        this.controller = controller;
        this.request = request;
    }

    public void onComplete(@NonNull Task<DataItem> task) {
        // Cancellation is checked first because a cancelled Task also reports isSuccessful() as
        // false.
        if (task.isCanceled()) {
            AppLog.error("Task cancelled, uri=" + this.request.getUri());
        } else if (!task.isSuccessful()) {
            AppLog.error("Task failed, uri=" + this.request.getUri() + " e...\n" + task.getException());
        } else {
            DataItem dataItem = task.getResult();
            AppLog.debug("DataItem sent: " + dataItem + ", uri=" + this.request.getUri());
        }
    }
}
