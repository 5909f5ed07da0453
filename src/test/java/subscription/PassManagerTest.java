/*
 * Tests PassManager.syncPasses against a throwaway local HTTP server whose answers each test sets
 * per path. start binds a free port and points the kidsworld.server property and a new
 * RetrofitServices at it. It also clears the native passes and PassManager's singleton, and
 * installs a main-looper handler that stores the callback's what in result. A path with no reply
 * set answers {"status":1}, and every request is counted per path in hits, so tests can assert how
 * often an endpoint was called. One test checks that a server subscription lands in the native
 * store; the other checks that a refused coupon restore still ends the sync.
 */
package subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.RetrofitServices;
import app.content.PassTypes;
import app.core.CryptoUtil;
import app.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** syncPasses keeps the native pass store in step with the server's payment list. */
@RunWith(RobolectricTestRunner.class)
public class PassManagerTest {
    /**
     * Concurrent maps, because the server's handler reads replies and writes hits on a thread
     * other than the test's.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;
    /**
     * A one-element array so the handler lambda can write it. -1 means no callback yet, and a test
     * sets it back to -1 before waiting again.
     */
    private final int[] result = {-1};

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] reply = replies.getOrDefault(path, "{\"status\":1}").getBytes(StandardCharsets.UTF_8);
            // The exact length is sent before the body is written, and closing the body stream in
            // the try-with-resources finishes the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("kidsworld.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        NDKActivity.m_retrofit = new RetrofitServices();
        NativeMethod.resetAllPass();
        PassManager.instance = null;
        PassManager.getinstance().callbackHandler = new Handler(Looper.getMainLooper(), msg -> {
            result[0] = msg.what;
            return true;
        });
    }

    @After
    public void stop() {
        System.clearProperty("kidsworld.server");
        server.stop(0);
    }

    private void awaitResult() throws InterruptedException {
        // At most 500 rounds of idling the looper and sleeping 20 ms, about ten seconds, ending as
        // soon as the handler has set result.
        for (int i = 0; i < 500 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void syncStoresTheServersPassInTheNativeStore() throws Exception {
        // The reply is encrypted with CryptoUtil, as LocalAppServer also seals payments/status. It
        // holds one all_pass subscription whose end date is far in the future.
        replies.put("/kidsworld/v3/payments/status", CryptoUtil.encryptString("{\"status\":0,\"data\":{\"payments\":[{"
                + "\"pass_type\":\"all_pass\",\"billing_type\":\"subscriptions\",\"billing_id\":\"GPA.1\","
                + "\"start_date\":\"2026-01-01 00:00:00\",\"end_date\":\"2099-01-01 00:00:00\",\"status\":0}]}}"));
        // Checked false first so the later true shows that the sync turned the hansol channel on.
        assertFalse(PassTypes.isActiveChanngel("hansol"));

        PassManager.getinstance().syncPasses(false);
        awaitResult();

        assertEquals(1, result[0]);
        // The server's pass_type all_pass must be stored under the native name all_pass_type1.
        assertTrue(NativeMethod.getAllPassName().contains("all_pass_type1"));
        assertTrue(PassTypes.isActiveChanngel("hansol"));
        assertTrue(AppUtils.UserSession.isPremiumUser("all_pass_type1"));
    }

    /** A coupon the server refuses to register ends the sync, so the next sync runs again. */
    @Test
    public void refusedCouponRestoreStillEndsTheSync() throws Exception {
        // The end is thirty days from now in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
        // The 30L keeps this in long arithmetic, since the product is past the int maximum.
        String endMs = String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        // A coupon pass named hansol is put straight into the native store, with its end time in
        // seconds but the JSON end_date in milliseconds.
        NativeMethod.setPassInfo("hansol", Long.parseLong(endMs) / 1000, "coupon", "{\"pass_type\":\"hansolch_pass\","
                + "\"billing_type\":\"coupon\",\"billing_id\":\"CP-1\",\"end_date\":\"" + endMs + "\",\"status\":0}");
        // The server lists no payments, so the coupon held only in the native store has to go
        // through coupon restore. The ids reply below names this device as the owner of CP-1.
        replies.put("/kidsworld/v3/payments/status", CryptoUtil.encryptString("{\"status\":0,\"data\":{\"payments\":[]}}"));
        replies.put("/kidsworld/v3/payments/coupon/restore/ids", "{\"status\":0,\"data\":[{\"billing_id\":\"CP-1\",\"client_id\":\""
                + AppUtils.DeviceState.getClientId() + "\"}]}");
        // The restore itself answers status 500, the refusal under test.
        replies.put("/kidsworld/v3/payments/coupon/restore", "{\"status\":500}");

        PassManager.getinstance().syncPasses(true);
        awaitResult();

        assertEquals(1, result[0]);
        // Exactly one restore request, so the refused coupon is not retried within the same sync.
        assertEquals(1, (int) hits.get("/kidsworld/v3/payments/coupon/restore"));
        // After the refusal, the coupon pass is gone from the native store.
        assertFalse(NativeMethod.getAllPassName().contains("hansol"));
        // result is cleared so awaitResult waits for the new sync. A second hit on payments/status
        // then shows that this sync ran rather than being skipped as still in progress.
        result[0] = -1;
        PassManager.getinstance().syncPasses(false);
        awaitResult();
        assertEquals(2, (int) hits.get("/kidsworld/v3/payments/status"));
    }
}
