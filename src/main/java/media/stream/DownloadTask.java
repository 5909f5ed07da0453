/*
 * Downloads a URL into a local file on a background thread, writing first to a sibling path ending
 * in .temp and copying it to the destination once the written byte count matches the expected
 * length. The constructor chooses the working file and records the size of an existing
 * destination, which runDownload treats as already complete. download opens an HTTP connection,
 * resuming with a Range header when asked, streams into randomAccessFile and reports progress,
 * readiness, completion and errors through DownloadListener; runDownload retries it about once a
 * second. Other threads steer the read loop through the running and paused flags. setListener must
 * be called before the task executes, because runDownload calls the listener without a null check.
 */
package media.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Downloads a file from a URL to a local file in the background, resuming partial downloads with
 * HTTP range requests and reporting progress to a listener.
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Destination path; the working file may instead be this path with .temp appended.
     */
    String absolutePath;
    long lastProgressTime;
    public HttpURLConnection connection;
    /**
     * Keeps onDownloadReady to one call from within download, whether it is set off by the 3 MB
     * mark or by the end of the stream.
     */
    boolean partialNotified;
    public File file;
    public RandomAccessFile randomAccessFile;
    private String url;
    public boolean running;
    /**
     * After construction this holds the existing destination size, and a nonzero value makes
     * runDownload report completion without downloading. download then replaces it with the
     * response's getContentLength, plus the bytes already on disk when resuming.
     */
    public long contentLength;
    /**
     * Volatile because the read loop spins on it while another thread toggles it.
     */
    public volatile boolean paused;
    /**
     * False for the first attempt; runDownload sets it before retrying so that download requests
     * only the bytes not yet on disk.
     */
    public boolean resumed;
    DownloadListener listener;
    Context context;
    /**
     * EncryptedDataSource stops waiting for more data once this is true.
     */
    public boolean finished;
    public boolean failed;
    /**
     * Passed to onError and then set, so only the first HTTP error response is reported with
     * false.
     */
    public boolean errorReported;

    public DownloadTask(String url, File destinationFile, Context context) {
        failed = false;
        paused = false;
        lastProgressTime = 0;
        errorReported = false;
        this.running = true;

        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException(
                    "You need to supply a url to a clear MP4 file to download and encrypt, or modify the"
                            + " code to use a local encrypted mp4");
        }
        absolutePath = destinationFile.getAbsolutePath();

        this.context = context;

        // The working file is the destination when that exists, otherwise the .temp file. Any
        // stale .temp file is deleted first.
        File fileTo = new File(absolutePath + ".temp");
        File fileFrom = destinationFile;
        if (destinationFile.exists()) {
            fileFrom = destinationFile;
        } else {
            fileFrom = fileTo;
        }
        if (fileTo.exists()) {
            fileTo.delete();
        }
        resumed = false;
        listener = null;
        this.url = url;
        this.file = fileFrom;

        if (!new File(absolutePath).exists()) {
            try {
                // The parent directory is the text before the last slash and is created if
                // missing; a failed mkdirs or createNewFile sets failed, which setListener
                // reports.
                String path =
                        this.file
                                .getAbsolutePath()
                                .substring(0, this.file.getAbsolutePath().lastIndexOf("/"));
                if (!new File(path).exists()) {
                    if (!new File(path).mkdirs()) {
                        // if any error occurs
                        failed = true;
                    }
                }
                this.file.createNewFile();
            } catch (Exception e) {
                failed = true;
                contentLength = 0;
            }
            // Zero means nothing complete exists yet, so runDownload will download.
            contentLength = 0;
        } else {
            // An existing destination is taken as complete and its length is kept in
            // contentLength.
            File fileEnd = new File(absolutePath);
            this.file = fileEnd;
            contentLength = fileEnd.length();

            // An empty destination file is replaced by a fresh temp file.
            if (contentLength == 0) {
                // contentLength stays zero here, so runDownload downloads into the .temp file; a
                // failure to create it is ignored.
                File copyFile = new File(absolutePath + ".temp");
                this.file = fileEnd;
                this.file.delete();
                this.file = copyFile;

                try {
                    this.file.createNewFile();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Either reports an already complete destination or runs download, retrying whenever it
     * returns false.
     */
    private void runDownload() {
        // Checking if full file exists.
        if (contentLength != 0) {
            try {
                randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            } catch (Exception e) {
            }
            running = false;
            finished = true;
            // A complete file is reported as full progress with zero sizes, then as ready, then as
            // complete with fullyFinished true, without any network access.
            listener.onProgress(1, 0, 0);
            listener.onDownloadReady(this);
            listener.onComplete(absolutePath, true);
            return;
        }

        // Attempt the download; if it does not succeed, retry once per second.
        if (download(resumed)) {
            return;
        }

        closeFile();

        // Every retry passes resumed as true, so each one sends a Range request for the bytes not
        // yet written.
        long lastAttemptTime = SystemClock.elapsedRealtime();
        lastProgressTime = lastAttemptTime;

        resumed = true;
        // Busy-wait between retries until a retry succeeds or the listener is no longer active.
        while (true) {
            // Wait until 1 second has elapsed.
            long currentTime = SystemClock.elapsedRealtime();
            // Strictly more than 1000 ms must pass between attempts; the loop spins in between.
            if ((currentTime - lastAttemptTime) > 1000) {
                lastAttemptTime = currentTime;
                if (download(resumed)) {
                    return;
                } else {
                    // Retries continue only while the listener reports itself active; otherwise
                    // the file is closed and error -2 is reported once.
                    if (!listener.isActive()) {
                        closeFile();
                        listener.onError(-2, false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A failure in the constructor is reported with code -998 as soon as a listener is attached.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (failed) {
            listener.onError(-998, false);
        }
    }

    public interface DownloadListener {
        void onProgress(float progress, long contentLength, long currentSize);

        void onDownloadReady(DownloadTask downloadTask);

        void onComplete(String path, boolean fullyFinished);

        boolean isActive();

        void onError(int errorCode, boolean errorReported);
    }

    /**
     * Closes and clears randomAccessFile, ignoring close failures, so that download can reopen it
     * on the next attempt.
     */
    public void closeFile() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 1 KB chunks and closes both streams even on failure; a failed copy deletes the
     * partial target and rethrows as RuntimeException.
     */
    public void copyFile(File fileFrom, File fileTo) {
        InputStream in = null;
        OutputStream out = null;
        Exception failure = null;

        try {
            in = new FileInputStream(fileFrom);
            out = new FileOutputStream(fileTo);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            // something is wrong with the file and it cannot be copied
            failure = e;
        }

        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        if (failure != null) {
            fileTo.delete();
            throw new RuntimeException(failure);
        }
    }

    public void deleteTempFile() {
        // Deletes the working file only when its path contains .temp.
        if (file.getAbsolutePath().contains(".temp")) {
            file.delete();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Any exception that escapes the download is printed and swallowed, so the task ends
            // with a null result.
            runDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False when there is no connectivity service or no active network; a network that is still
     * connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo connectivityInfo;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            connectivityInfo = cm.getActiveNetworkInfo();
            if (connectivityInfo == null) {
                return false;
            }
            return connectivityInfo.isConnectedOrConnecting();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }

    public void reportProgress() {
        try {
            // Ratio of bytes on disk to expected length; for example, 5 MB of 20 MB gives 0.25.
            // Failures such as a closed file are ignored.
            double progress = (double) randomAccessFile.length() / (double) contentLength;

            listener.onProgress((float) progress, contentLength, randomAccessFile.length());
        } catch (Exception e) {
            // progress listener could be detached
        }
    }

    /**
     * True means stop: the task was stopped, the stream ended, or the server gave a status other
     * than 200 or 206. False asks runDownload to retry: there is no network, the task is paused,
     * an exception was thrown while running, or a pause was seen at the end of the stream.
     */
    public boolean download(boolean reset) {
        if (!running) {
            return true;
        }

        if (!isNetworkAvailable()) {
            return false;
        }

        if (paused) {
            return false;
        }

        try {
            // Each attempt reopens the working file in read-write mode, keeping the bytes already
            // written.
            closeFile();
            randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");

            URL urlNew = new URL(url);
            connection = (HttpURLConnection) urlNew.openConnection();

            // Current status of the partial downloaded file
            if (reset && (randomAccessFile.length() > 0)) {
                // With reset set and bytes on disk, this requests the rest of the file from the
                // current length and appends there; for example, 4000000 bytes on disk sends
                // bytes=4000000-.
                connection.setRequestProperty("Range",
                        "bytes=" + randomAccessFile.length() + "-");
                randomAccessFile.seek(randomAccessFile.length());
                randomAccessFile.length();
            }

            // Connecting and reading each time out after 15 seconds, which raises an exception and
            // so a retry while running.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.connect();

            // Accept a full (200) or partial (206) response.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                long lastCheckTime = SystemClock.elapsedRealtime();
                // A 200 reply means the whole file is being sent even when a range was requested,
                // so the partial data is discarded and writing restarts at offset 0.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        && randomAccessFile.length() > 0) {
                    randomAccessFile.setLength(0);
                    randomAccessFile.seek(0);
                }
                contentLength = connection.getContentLength();
                // For a 206 the reported length covers only the remainder, so the bytes on disk
                // are added; for example, 4 MB present plus 6 MB remaining gives 10 MB. After
                // truncation the length is zero and nothing is added.
                if (resumed && randomAccessFile.length() > 0) {
                    contentLength += randomAccessFile.length();
                }

                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024 * 1024]; // to download 1 mb
                int bufferLength;
                // Code -999 is sent once the response is accepted, before any data is written.
                listener.onError(-999, false);

                // Read until stream is closed ie. until the end of the file
                while (
                        ((bufferLength = inputStream.read(buffer)) != -1)
                                // Check that the app should still be downloading
                                && running
                ) {
                    // Spins without sleeping while paused, keeping the connection open.
                    while (paused) {
                        //blocking download if paused
                    }
                    randomAccessFile.write(buffer, 0, bufferLength);
                    //makes sure updates don't spam progress listener
                    if (SystemClock.elapsedRealtime() - lastCheckTime > 10) {
                        lastCheckTime = SystemClock.elapsedRealtime();
                        reportProgress();
                    }
                    // Notify the listener once more than 3 MB are on disk.
                    if (randomAccessFile.length() > 1024 * 1024 * 3 && !partialNotified) {
                        // The threshold is the working file's size, strictly above 3145728 bytes,
                        // not the bytes received in this attempt.
                        partialNotified = true;
                        listener.onDownloadReady(this);
                    }
                }

                // If still running, the stream has ended; a complete file is copied to the
                // destination path.
                if (running) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // stream might already be closed
                    }
                    connection.disconnect();
                    // A pause that arrives after the final read makes this attempt return false,
                    // so runDownload retries.
                    if (paused) {
                        return false;
                    }
                    // Set even when the length check below fails, which ends EncryptedDataSource's
                    // waiting.
                    finished = true;
                    if (file.exists()) {
                        // The working file is copied to the destination only when the expected and
                        // written byte counts match exactly; an unknown length of -1 never
                        // matches.
                        if (contentLength == randomAccessFile.length()) {
                            // java.nio.file.Files needs API 26; older devices use copyFile.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.copy(file.toPath(), new File(absolutePath).toPath());
                            } else {
                                copyFile(file, new File(absolutePath));
                            }
                            listener.onProgress(1, 0, 0);
                            // fullyFinished is false here, unlike the already-complete case in
                            // runDownload.
                            listener.onComplete(absolutePath, false);
                        }

                        // A file that never passed 3 MB still gets onDownloadReady once.
                        if (!partialNotified) {
                            partialNotified = true;
                            listener.onDownloadReady(this);
                        }
                        return true;
                    }
                    return true;
                }
                return true;
            } else {
                // Any other status ends the retries; the code is reported, and errorReported
                // becomes true for later errors.
                connection.disconnect();
                closeFile();
                listener.onError(connection.getResponseCode(), errorReported);
                errorReported = true;
                return true;
            }
        } catch (Exception e) {
            // On an exception the connection and file are released; a stopped task returns true,
            // otherwise false makes runDownload retry.
            if (connection != null) {
                connection.disconnect();
            }
            closeFile();
            if (!running) {
                // we have stopped the download
                return true;
            }
        }
        return false;
    }
}
