/*
 * Exception that carries a failure code and, for HTTP failures, the response, with the cause
 * chained for logging.
 */
package lib.downloader.error;

import okhttp3.Response;

/**
 * Why a download failed: "connectionError" when the server could not be reached or the transfer
 * broke, "serverError" for an unsuccessful HTTP status (the response is kept), "fileError" when
 * the file could not be written.
 */
public class DownloadError extends Exception {
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String SERVER_ERROR = "serverError";
    public static final String FILE_ERROR = "fileError";

    private final String myCode;
    private final Response myResponse;

    public DownloadError(String code, Response response, Throwable cause) {
        // The message is the code, plus the status when there is a response; e.g. SERVER_ERROR
        // with a 404 response reads "serverError, http 404", and with a null response it is just
        // the code.
        super(code + (response != null ? ", http " + response.code() : ""), cause);
        myCode = code;
        myResponse = response;
    }

    public String getCode() {
        return myCode;
    }

    public Response getResponse() {
        return myResponse;
    }
}
