/*
 * Stand-in for com.downloader.OnStartOrResumeListener of PRDownloader (not served on the
 * registries reached): a download starts or resumes, on the main thread.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
