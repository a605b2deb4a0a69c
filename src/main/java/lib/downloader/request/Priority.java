/*
 * Four levels in declaration order; a DownloadRequest builder starts at MEDIUM.
 */
package lib.downloader.request;

/**
 * Order in which queued downloads are taken.
 */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
