package app.billing;

import android.app.Activity;

import app.util.Logger;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The client registers this object through c(this) on its builder, so purchase updates arrive in
 * a(g_2, List).
 */
public class BillingHelper implements o_2 {

    public interface PurchaseListener {
        void onPurchaseResult(List<Purchase> purchases, int responseCode);
        void onSubscriptionsQueried(List<Purchase> purchases);
        void onBillingReady(boolean success);
    }

    private final Activity activity;
    private final PurchaseListener listener;
    private final c_2 billingClient;

    /**
     * connected becomes true only on response code 0 and false when b() fires. responseCode stays
     * -1 until the first connection result.
     */
    private boolean connected;
    private int responseCode = -1;
    private boolean awaitingPurchase = false;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.billingClient = c_2.newBuilder(activity)
                .b().c(this).a();

        // 연결
        startConnection(this::notifyConnectionStatus);
    }

    /**
     * When not connected, a new connection is started and the task runs after its result, even if
     * that result is a failure.
     */
    private void runWhenConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            startConnection(task);
        }
    }

    /**
     * A nonzero code drops the result; the listener hears only on success.
     */
    private void handleSubscriptionResult(g_2 result, List purchases) {
        if (result.a() != 0) {
            // 구독 쿼리 실패
        } else {
            listener.onSubscriptionsQueried(purchases);
        }
    }

    private void querySubscriptions() {
        billingClient.d(
                q_2.newBuilder()
                        .b("subs").a(),
                this::handleSubscriptionResult
        );
    }

    @Override
    public void a(g_2 result, List<Purchase> list) {
        // Forwards only while a launch is pending, and clears the flag so one launch reports at
        // most one update. Updates with no pending launch are ignored.
        if (awaitingPurchase) {
            awaitingPurchase = false;
            listener.onPurchaseResult(list, result.a());
        }
    }

    public void consumePurchase(Purchase purchase, com.android.billingclient.api.b_2 listener) {
        // Consumes only when d() is 1 and g() is false. Otherwise nothing is sent and the given
        // listener is never called.
        if (purchase.d() == 1
                && !purchase.g()) {
            a_2 consumeParams =
                    a_2.newBuilder()
                            .b(purchase.e())
                            .a();

            billingClient.a(consumeParams, listener);
        }
    }

    public void launchPurchaseFlow(l_2 details) {
        // Only the first offer's token is used. A null or empty offer list logs and returns
        // without notifying the listener.
        String offerToken = null;
        List<l_2.d_2> offerList = details.d();
        if (offerList != null && !offerList.isEmpty()) {
            offerToken = offerList.get(0).a();
        }

        if (offerToken == null) {
            Logger.i("Offer token is empty");
            return;
        }

        List<f_2.b_2> params = new ArrayList<>();
        params.add(f_2.b_2.newBuilder()
                .c(details)
                .b(offerToken)
                .a()
        );

        f_2 flowParams = f_2.newBuilder()
                .b(params)
                .a();

        // 구매요청 시작
        awaitingPurchase = true;
        // The flag is set before this call, so an update delivered during it is still forwarded.
        g_2 result = billingClient.b(activity,flowParams);

        // 창을 띄우지도 못하고 실패한 경우
        if (result.a() != 0) {
            // purchases is null here, so onPurchaseResult must accept a null list.
            listener.onPurchaseResult(null, result.a());
        }
    }

    public void queryPurchases(p_2 params, m_2 listener) {
        runWhenConnected(() -> queryPurchasesNow(params, listener));
    }

    public void refreshSubscriptions() {
        runWhenConnected(this::querySubscriptions);
    }

    private void notifyConnectionStatus() {
        listener.onBillingReady(responseCode == 0);
    }

    private void queryPurchasesNow(p_2 params, m_2 listener) {
        billingClient.c(params, listener);
    }

    public void startConnection(Runnable onReady) {
        billingClient.e(new com.android.billingclient.api.e_2() {
            @Override
            public void a(g_2 result) {
                // Recorded on every result, so onBillingReady reflects the latest attempt.
                responseCode = result.a();
                if (responseCode == 0) {
                    connected = true;
                }
                if (onReady != null) {
                    onReady.run();
                }
            }

            @Override
            public void b() {
                connected = false;
            }
        });
    }

}
