/*
 * An unchecked exception that keeps its own mutable code, user message and log details instead of
 * Throwable's message. Its constructors build it from plain text, from another LoaderError, from a
 * download error or from any exception, and they keep the underlying failure as the cause.
 */
package app.runtime;

import lib.downloader.error.DownloadError;

/**
 * Error of a load or a task: a code (such as "error", "noConnection") and a message for the user,
 * with optional details for the log.
 */
public class LoaderError extends RuntimeException {
    private String myCode;
    private String myMessage;
    private String myDetails;

    public LoaderError(String code, String message) {
        myCode = code;
        myMessage = message;
    }

    /**
     * Copies code, message, details and cause into a separate error, whose fields can then be
     * changed without touching the source error.
     */
    public LoaderError(LoaderError other) {
        this(other.myCode, other.myMessage);
        myDetails = other.myDetails;
        initCause(other.getCause());
    }

    public LoaderError(String code, DownloadError error, String message) {
        this(code, message);
        if (error != null) {
            // Only the download error's code goes into the details; the error itself is kept as
            // the cause for stack traces.
            myDetails = "downloadError=" + error.getCode();
            initCause(error);
        }
    }

    /**
     * Code "error", with the exception's own text as message; a null exception (a load that
     * succeeded, JsonDiskLoadTask) gives no message.
     */
    public LoaderError(Exception e) {
        this("error", e == null ? null : e.getMessage());
        initCause(e);
    }

    /**
     * Replaces code and message but keeps details and cause.
     */
    public void update(String code, String message) {
        myCode = code;
        myMessage = message;
    }

    public String getCode() {
        return myCode;
    }

    @Override
    public String getMessage() {
        return myMessage;
    }

    public void setMessage(String message) {
        myMessage = message;
    }

    public String getDetails() {
        return myDetails;
    }

    public void setDetails(String details) {
        myDetails = details;
    }

    public void appendDetail(String detail) {
        // Details collect one line per call: "a" and then "b" give "a\nb".
        myDetails = myDetails == null ? detail : myDetails + "\n" + detail;
    }

    @Override
    public String toString() {
        return "LoaderError, code=" + myCode + ", message=" + myMessage + (myDetails != null ? ", details=" + myDetails : "");
    }
}
