/*
 * Converts the downloader's byte counts into a progress value from 0 to 100 on the master task. It
 * ignores calls with an unknown total size and calls after the task has finished.
 */
package app.download;

import lib.downloader.listener.OnProgressListener;

class ProgressForwarder implements OnProgressListener {
    final FileDownloadMasterTask task;

    ProgressForwarder(FileDownloadMasterTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long current, long total) {
        if (total <= 0) return;
        if (task.myIsFinished) return;

        // Example: 512 of 2048 bytes gives round(25.0) = 25, reported as 25 of 100.
        int percent = Math.round(current*100f/total);
        task.progress(percent, 100);
    }

}
