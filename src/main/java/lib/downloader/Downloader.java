/*
 * Static entry that returns a new DownloadRequest builder for a url, a target folder and a file
 * name; each call makes a separate builder.
 */
package lib.downloader;

import lib.downloader.request.DownloadRequest;

/**
 * Entry of the file downloader: a request builder for a url and the file it goes to.
 */
public class Downloader {

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
