/*
 * Drives PassManager's restore against the shared LocalAppServer. It creates an account through
 * the app's encrypted account API, then sends a restore body for one Play receipt twice and checks
 * the native pass store after each send. The first restore comes before the server's store knows
 * the purchase token, so no pass may appear. After registerPlayPurchase, the same body must leave
 * exactly the kbsch pass and mark the session premium for it. Each restore waits on the main
 * looper for a callback message, and signOut clears the token and the passes after every test.
 */
package subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.RetrofitServices;
import app.core.CryptoUtil;
import app.remote.LocalAppServer;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PassManager's restore and sync against the local server: a pass only for a purchase its store knows. */
@RunWith(RobolectricTestRunner.class)
public class PassManagerServerTest {
    /**
     * Message codes that the PassManager callback handler posted during the last restore, in
     * arrival order.
     */
    private final List<Integer> results = new ArrayList<>();

    private void restore(JSONObject body) throws Exception {
        results.clear();
        PassManager.getinstance().callbackHandler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        PassManager.getinstance().restorePurchases(body);
        // Polls at most 500 times, about five seconds. Each round sleeps on the test thread and
        // then runs the queued main-looper tasks, because the handler posts to the main looper and
        // Robolectric runs that looper only when idled. The loop stops at the first message.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list must be exactly [1]. Another code fails, and so do two messages delivered in
        // the same idle.
        assertEquals(List.of(1), results);
    }

    @After
    public void signOut() {
        AppUtils.UserSession.setAccountToken("");
        NativeMethod.resetAllPass();
    }

    @Test
    public void restoreHoldsThePassOfAPurchaseOnlyOnceTheStoreKnowsIt() throws Exception {
        LocalAppServer server = LocalAppServer.shared();
        // The shared server outlives a single test, so reset is needed for the first restore to
        // meet a store that knows no purchase-77.
        server.reset();
        System.setProperty("kidsworld.server", server.url());
        NDKActivity.m_retrofit = new RetrofitServices();
        PassManager.instance = null; // state other tests left behind
        NativeMethod.resetAllPass();
        String clientId = AppUtils.DeviceState.getClientId();
        // The account-create body is this JSON encrypted with CryptoUtil. Its answer is decrypted
        // the same way before account_token is read from data.
        String login = CryptoUtil.encryptString(new JSONObject().put("userid", "77").put("client_id", clientId).toString());
        AppUtils.UserSession.setAccountToken(new JSONObject(CryptoUtil.decryptString(NDKActivity.m_retrofit.getAccountCreateApi()
                .requestAccountCreate(login).execute().body())).getJSONObject("data").getString("account_token"));
        // PurchaseManager.onSubscriptionsQueried's body for a Play purchase of the KBS pass
        JSONObject body = new JSONObject().put("account_token", AppUtils.UserSession.getAccountToken()).put("client_id", clientId)
                .put("package", "com.tellavex.kidsworldforgoogleplay").put("receipt_list", new JSONArray()
                        .put(new JSONObject().put("product_id", "kbsch_starpass").put("receipt_data", "purchase-77")));

        restore(body);
        // Even though the store does not know the purchase, the restore still reports 1, so only
        // the empty pass list shows that it was refused.
        assertTrue(NativeMethod.getAllPassName().isEmpty());

        server.registerPlayPurchase("kbsch_starpass", "purchase-77");
        restore(body);
        assertEquals(List.of("kbsch"), NativeMethod.getAllPassName());
        assertTrue(AppUtils.UserSession.isPremiumUser("kbsch"));
    }
}
