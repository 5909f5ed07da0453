/*
 * Stand-in for com.downloader.internal.DownloadRequestQueue of PRDownloader (not served on the
 * registries reached): the running downloads by id, run on a small thread pool.
 */
package com.downloader.internal;

import com.downloader.request.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequestQueue {
    private static final DownloadRequestQueue instance = new DownloadRequestQueue();

    private final Map<Integer, DownloadRequest> currentRequestMap = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final AtomicInteger sequenceGenerator = new AtomicInteger();

    public static DownloadRequestQueue getInstance() {
        return instance;
    }

    public int addRequest(DownloadRequest request) {
        // Ids count up per request here; PRDownloader derives the id from url, dirPath and
        // fileName instead.
        int downloadId = sequenceGenerator.incrementAndGet();
        request.setDownloadId(downloadId);
        currentRequestMap.put(downloadId, request);
        executor.execute(request::run);
        return downloadId;
    }

    public void finish(int downloadId) {
        currentRequestMap.remove(downloadId);
    }

    public void pause(int downloadId) {
        DownloadRequest request = currentRequestMap.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public void resume(int downloadId) {
        DownloadRequest request = currentRequestMap.get(downloadId);
        if (request != null && request.resume()) {
            executor.execute(request::run);
        }
    }

    public void cancel(int downloadId) {
        DownloadRequest request = currentRequestMap.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelAll() {
        for (Integer downloadId : currentRequestMap.keySet()) {
            cancel(downloadId);
        }
    }
}
