/*
 * Runs a DownloadTask against a two-request HTTP server on a local socket. The first reply
 * promises 200000 bytes but sends 100000 and then resets; the second answers the Range header with
 * the remaining bytes. The task runs on its own thread while the test advances Robolectric's clock
 * so its retry delay can pass. The test then checks that the task finished, that the second
 * request asked for the right range, that the listener got the target path and that the file
 * matches the body byte for byte.
 */
package media.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** A download whose connection drops half way resumes with a range request and completes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resumesWithRangeRequestAfterADroppedConnection() throws Exception {
        final byte[] body = new byte[200000];
        // Each byte is its index mod 256, so a missing or misplaced slice changes the file.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        final List<String> ranges = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the URL.
        final ServerSocket server = new ServerSocket(0);
        Thread serverThread = new Thread(() -> {
            try {
                // Serves exactly two requests and then lets the thread end.
                for (int request = 0; request < 2; request++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String range = null;
                        // Reads header lines up to the blank line and keeps the Range value
                        // without its six-character "range:" prefix.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                            if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
                        ranges.add(range);
                        OutputStream out = socket.getOutputStream();
                        if (range == null) {
                            // Announces the whole file, sends half of it and resets the connection.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                            out.write(body, 0, body.length / 2);
                            out.flush();
                            Thread.sleep(500);
                            // A zero linger makes the close at the end of the try-with-resources
                            // abort the connection, and continue skips the flush below.
                            socket.setSoLinger(true, 0);
                            continue;
                        } else {
                            // The value has the form "bytes=N-", so the characters from index 6 to
                            // just before the final dash give N; for example, bytes=100000- gives
                            // 100000.
                            int from = Integer.parseInt(range.substring(6, range.length() - 1));
                            // For from 100000 this answers 206 with Content-Range bytes
                            // 100000-199999/200000 and Content-Length 100000.
                            out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (body.length - from)
                                    + "\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length
                                    + "\r\nConnection: close\r\n\r\n").getBytes());
                            out.write(body, from, body.length - from);
                        }
                        out.flush();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        serverThread.start();

        File target = new File(folder.getRoot(), "movies/clip.mp4");
        // The test never creates the movies folder, so the download has to make it.
        DownloadTask task = new DownloadTask("http://127.0.0.1:" + server.getLocalPort() + "/clip.mp4", target,
                RuntimeEnvironment.getApplication());
        final List<String> completed = new ArrayList<>();
        task.setListener(new DownloadTask.DownloadListener() {
            public void onProgress(float progress, long contentLength, long currentSize) {}
            public void onDownloadReady(DownloadTask downloadTask) {}
            public void onComplete(String path, boolean fullyFinished) { completed.add(path); }
            public boolean isActive() { return true; }
            public void onError(int errorCode, boolean errorReported) {}
        });
        // doInBackground is called directly on a plain thread, so the test can join it.
        Thread worker = new Thread(task::doInBackground);
        worker.start();
        // The retry waits for one second of (Robolectric's) clock.
        for (int i = 0; i < 100 && worker.isAlive(); i++) {
            // Each round moves the clock 200 ms and waits up to 100 ms of real time; 100 rounds
            // cap the wait at about 10 real seconds and 20 seconds of clock.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            worker.join(100);
        }
        // Closing the socket also ends the server thread if it is still waiting in accept, since
        // the exception is caught.
        server.close();

        assertTrue(task.finished);
        assertEquals(2, ranges.size());
        // The second request must resume exactly at byte 100000, the half that arrived before the
        // reset.
        assertEquals("bytes=" + (body.length / 2) + "-", ranges.get(1));
        assertEquals(target.getAbsolutePath(), completed.get(0));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }
}
