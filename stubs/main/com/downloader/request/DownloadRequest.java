/*
 * Stand-in for com.downloader.request.DownloadRequest of PRDownloader (not served on the
 * registries reached): one download through OkHttp into dirPath/fileName. It writes to
 * "<fileName>.temp" and renames it when complete; a resumed download asks for the rest with a
 * Range header. Listeners are called on the main thread; a paused or cancelled download calls
 * none.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The library's DownloadRequest also has setOnPauseListener and setOnCancelListener and calls
 * those listeners on pause and cancel. This stub has neither.
 */
public class DownloadRequest {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final long PROGRESS_INTERVAL_MS = 100;

    private enum Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED }

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;
    private volatile Status status;
    private volatile Call call;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener onStartOrResumeListener) {
        this.onStartOrResumeListener = onStartOrResumeListener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        new File(dirPath, fileName + ".temp").delete();
        status = Status.QUEUED;
        return DownloadRequestQueue.getInstance().addRequest(this);
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void pause() {
        status = Status.PAUSED;
        cancelCall();
    }

    /** True when a paused download is queued again. */
    public boolean resume() {
        if (status != Status.PAUSED) {
            return false;
        }
        status = Status.QUEUED;
        return true;
    }

    public void cancel() {
        status = Status.CANCELLED;
        cancelCall();
        new File(dirPath, fileName + ".temp").delete();
    }

    private void cancelCall() {
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /** Runs on the queue's thread. */
    public void run() {
        if (status != Status.QUEUED) {
            return;
        }
        status = Status.RUNNING;
        File tempFile = new File(dirPath, fileName + ".temp");
        long downloadedBytes = tempFile.length();
        Request.Builder request = new Request.Builder().url(url);
        if (downloadedBytes > 0) {
            request.header("Range", "bytes=" + downloadedBytes + "-");
        }
        post(() -> {
            if (onStartOrResumeListener != null) {
                onStartOrResumeListener.onStartOrResume();
            }
        });
        call = client.newCall(request.build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                Error error = new Error();
                error.setServerError(true);
                error.setResponseCode(response.code());
                fail(error);
                return;
            }
            // 206: the server sends the rest of the partial file; else the whole file again
            boolean append = response.code() == 206;
            if (!append) {
                downloadedBytes = 0;
            }
            ResponseBody body = response.body();
            long totalBytes = body.contentLength() < 0 ? -1 : downloadedBytes + body.contentLength();
            new File(dirPath).mkdirs();
            long lastProgressTime = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tempFile, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (status != Status.RUNNING) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - lastProgressTime >= PROGRESS_INTERVAL_MS) {
                        lastProgressTime = now;
                        sendProgress(downloadedBytes, totalBytes);
                    }
                }
            }
            sendProgress(downloadedBytes, totalBytes);
            File file = new File(dirPath, fileName);
            file.delete();
            if (!tempFile.renameTo(file)) {
                throw new IOException("cannot rename " + tempFile + " to " + file);
            }
            status = Status.COMPLETED;
            DownloadRequestQueue.getInstance().finish(downloadId);
            post(() -> onDownloadListener.onDownloadComplete());
        } catch (IOException e) {
            if (status != Status.RUNNING) {
                return; // paused or cancelled
            }
            Error error = new Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            fail(error);
        } finally {
            call = null;
            if (status == Status.CANCELLED) {
                tempFile.delete();
            }
        }
    }

    private void fail(Error error) {
        status = Status.FAILED;
        DownloadRequestQueue.getInstance().finish(downloadId);
        post(() -> onDownloadListener.onError(error));
    }

    private void sendProgress(long currentBytes, long totalBytes) {
        final Progress progress = new Progress(currentBytes, totalBytes);
        post(() -> {
            if (onProgressListener != null && (status == Status.RUNNING || status == Status.COMPLETED)) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
