/*
 * Stand-in for com.downloader.OnProgressListener of PRDownloader (not served on the registries
 * reached): download progress, on the main thread.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
