/*
 * Receives the outcome of one download request started by FileDownloadMasterTask and finishes that
 * master task. On success it renames the temporary file to its final name, so the destination file
 * appears only when complete. On failure it maps the error to a LoaderError with code noConnection
 * or loadError. Both paths first remove the progress listener. Both error paths clear the master's
 * request reference before finishing it.
 */
package app.download;

import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.LoaderError;

import java.io.File;

import lib.downloader.error.DownloadError;
import lib.downloader.listener.OnDownloadListener;

class DownloadCompleteHandler implements OnDownloadListener {
    final FileDownloadMasterTask masterTask;
    final File tmpFile;
    final File destFile;

    DownloadCompleteHandler(FileDownloadMasterTask masterTask, File tmpFile, File destFile) {
        this.masterTask = masterTask;
        this.tmpFile = tmpFile;
        this.destFile = destFile;
    }

    @Override
    public void onDownloadComplete() {
        // Detaching progress first stops late progress callbacks from reaching a task that is
        // about to finish.
        masterTask.downloadRequest.setOnProgressListener(null);

        AppLog.debug("onDownloadComplete(), myUri=" + masterTask.url);

        // A cancelled master leaves the temporary file in place; startDownload deletes it before
        // the next attempt.
        if (masterTask.isCancelled()) return;

        // renameTo reports failure by returning false rather than throwing, which is handled in
        // the else branch.
        if (tmpFile.renameTo(destFile)) {
            masterTask.onFileReady();
        }
        else {
            masterTask.log("downloadFile: ERROR renaming %s to %s", tmpFile.getAbsolutePath(), destFile.getAbsolutePath());
            masterTask.downloadRequest = null;
            masterTask.errorFinish(new LoaderError(new RuntimeException("Error saving download file")));
        }
    }

    @Override
    public void onDownloadError(DownloadError error) {
        masterTask.downloadRequest.setOnProgressListener(null);

        // Closes the HTTP response attached to the error, if there is one, so its connection is
        // released.
        if (error.getResponse() != null) error.getResponse().close();

        AppLog.debug("onDownloadError(), error=" + error + ", myUri=" + masterTask.url);

        String message = RsLocale.translate("Network error");
        String loaderErrorCode;
        // Only the downloader's connectionError code maps to noConnection; every other code
        // becomes loadError.
        if ("connectionError".equals(error.getCode())) {
            message = RsLocale.translate("Network error");
            loaderErrorCode = "noConnection";
        }
        else {
            loaderErrorCode = "loadError";
        }

        LoaderError loaderError = new LoaderError(loaderErrorCode, error, message);
        loaderError.setDetails("url=" + masterTask.url);

        // Cleared before errorFinish so the master's doFinish does not cancel a request that has
        // already ended.
        masterTask.downloadRequest = null;

        masterTask.errorFinish(loaderError);
    }
}
