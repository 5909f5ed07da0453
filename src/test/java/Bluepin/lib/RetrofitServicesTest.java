/*
 * Starts a throwaway JDK HttpServer on a free loopback port and points RetrofitServices at it
 * through the kidsworld.server system property. It then checks that the payment status call sends
 * its string body unchanged to /kidsworld/v3/payments/status and gives back the reply body as a
 * String.
 */
package Bluepin.lib;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitServicesTest {
    @Test
    public void postsUnderKidsworldToTheServerSetting() throws Exception {
        final String[] seen = new String[2];
        // Port 0 lets the OS pick a free port. The handler stores the request path and the body in
        // seen for the assertions that follow.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().getPath();
            seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The trailing slash is needed because Retrofit base URLs must end in "/". The property is
        // set before RetrofitServices is constructed.
        System.setProperty("kidsworld.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Response<String> response = new RetrofitServices().getPaymentStatusApi().requestPaymentStatus("{\"client_id\":\"c\"}").execute();
            assertEquals("/kidsworld/v3/payments/status", seen[0]);
            assertEquals("{\"client_id\":\"c\"}", seen[1]);
            assertEquals("{\"status\":0}", response.body());
        } finally {
            System.clearProperty("kidsworld.server");
            server.stop(0);
        }
    }
}
