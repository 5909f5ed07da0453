/*
 * Starts a local HTTP server, points the kidsworld.server property at it and calls the push
 * registration with a stored FCM token. The server queues the first request's path and body, and
 * the test checks the path and the body's fcm_token field. The finally block restores the static
 * client and the property and stops the server, even when an assertion fails.
 */
package push;

import static org.junit.Assert.assertEquals;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.RetrofitServices;
import app.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the intro the device sends the FCM token it keeps to the server's device register. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Test
    public void sendsTheKeptTokenToTheDeviceRegister() throws Exception {
        // With capacity one only the first request is kept; offer drops any later one instead of
        // blocking the handler.
        BlockingQueue<String[]> seen = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.offer(new String[] {exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] reply = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            // Replies 200 with a fixed status-0 body of known length.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Set before the RetrofitServices below is built, and cleared in finally.
        System.setProperty("kidsworld.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            NDKActivity.m_retrofit = new RetrofitServices();
            AppUtils.DeviceState.setFcmToken("token-1");
            PushRegistration.sendRegistrationToServer();
            // Waits up to ten seconds; on a timeout request is null and the next line fails.
            String[] request = seen.poll(10, TimeUnit.SECONDS);
            assertEquals("/kidsworld/v3/device/register", request[0]);
            assertEquals("token-1", new JSONObject(request[1]).getString("fcm_token"));
        } finally {
            NDKActivity.m_retrofit = null;
            System.clearProperty("kidsworld.server");
            server.stop(0);
        }
    }
}
