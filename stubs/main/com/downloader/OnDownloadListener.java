/*
 * Stand-in for com.downloader.OnDownloadListener of PRDownloader (not served on the registries
 * reached): the end of a download, on the main thread.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
