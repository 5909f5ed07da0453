/*
 * Stand-in for com.downloader.PRDownloader of PRDownloader (not served on the registries reached):
 * downloads a URL into dirPath/fileName through OkHttp, with progress, pause/resume (a Range
 * request on the partial file) and cancel.
 */
package com.downloader;

import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequestQueue.getInstance().pause(downloadId);
    }

    public static void resume(int downloadId) {
        DownloadRequestQueue.getInstance().resume(downloadId);
    }

    public static void cancel(int downloadId) {
        DownloadRequestQueue.getInstance().cancel(downloadId);
    }

    public static void cancelAll() {
        DownloadRequestQueue.getInstance().cancelAll();
    }
}
