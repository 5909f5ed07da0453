/*
 * Wraps a Play Billing client for subscription purchases and queries, and reports results through
 * one PurchaseListener. The constructor builds the client with this object as its purchase
 * listener, then starts a connection whose result goes to onBillingReady. Query calls go through
 * runWhenConnected, which reconnects first when the shared connected flag is false and runs the
 * work once setup finishes. launchPurchaseFlow sets awaitingPurchase so that only the next
 * purchase update is forwarded to onPurchaseResult.
 */
package app.billing;

import android.app.Activity;

import app.util.Logger;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The client registers this object through setListener(this), so purchase updates arrive in
 * onPurchasesUpdated(BillingResult, List).
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onPurchaseResult(List<Purchase> purchases, int responseCode);
        void onSubscriptionsQueried(List<Purchase> purchases);
        void onBillingReady(boolean success);
    }

    private final Activity activity;
    private final PurchaseListener listener;
    private final BillingClient billingClient;

    /**
     * connected becomes true only on response code 0 and false on a disconnect. responseCode stays
     * -1 until the first connection result.
     */
    private boolean connected;
    private int responseCode = -1;
    /**
     * Set by launchPurchaseFlow and cleared by the first onPurchasesUpdated after it; while it is
     * false, purchase updates are dropped.
     */
    private boolean awaitingPurchase = false;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases().setListener(this).build();

        // 연결
        startConnection(this::notifyConnectionStatus);
    }

    /**
     * When not connected, the task is handed to startConnection and runs once setup finishes,
     * whatever response code setup returns.
     */
    private void runWhenConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            startConnection(task);
        }
    }

    /**
     * On a non-zero response code nothing is forwarded; only a 0 result reaches
     * onSubscriptionsQueried.
     */
    private void handleSubscriptionResult(BillingResult result, List purchases) {
        if (result.getResponseCode() != 0) {
            // 구독 쿼리 실패
        } else {
            listener.onSubscriptionsQueried(purchases);
        }
    }

    private void querySubscriptions() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs").build(),
                this::handleSubscriptionResult
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // The flag is cleared before the callback, so one launch forwards at most one result even
        // if the client reports several updates.
        if (awaitingPurchase) {
            awaitingPurchase = false;
            listener.onPurchaseResult(list, result.getResponseCode());
        }
    }

    /**
     * The listener parameter shadows the field, so the acknowledgement result goes to the caller's
     * listener and not to the PurchaseListener.
     */
    public void consumePurchase(Purchase purchase, com.android.billingclient.api.AcknowledgePurchaseResponseListener listener) {
        // Only a purchased (1), unacknowledged one is sent. Otherwise nothing is sent and the given
        // listener is never called.
        if (purchase.getPurchaseState() == 1
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams consumeParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(consumeParams, listener);
        }
    }

    public void launchPurchaseFlow(ProductDetails details) {
        String offerToken = null;
        List<ProductDetails.SubscriptionOfferDetails> offerList = details.getSubscriptionOfferDetails();
        // Only the first subscription offer is used; with a null or empty offer list the method
        // logs and returns without calling the listener.
        if (offerList != null && !offerList.isEmpty()) {
            offerToken = offerList.get(0).getOfferToken();
        }

        if (offerToken == null) {
            Logger.i("Offer token is empty");
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(offerToken)
                .build()
        );

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .build();

        // 구매요청 시작
        awaitingPurchase = true;
        // launchBillingFlow only reports whether the purchase screen could be shown; the purchase
        // outcome arrives later in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity,flowParams);

        // 창을 띄우지도 못하고 실패한 경우
        if (result.getResponseCode() != 0) {
            // The purchase list passed here is null, so onPurchaseResult must accept null.
            listener.onPurchaseResult(null, result.getResponseCode());
        }
    }

    /**
     * Fetches product details, not owned purchases: the params go to queryProductDetailsAsync, and
     * results go straight to the given listener, which shadows the field.
     */
    public void queryPurchases(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        runWhenConnected(() -> queryPurchasesNow(params, listener));
    }

    public void refreshSubscriptions() {
        runWhenConnected(this::querySubscriptions);
    }

    private void notifyConnectionStatus() {
        listener.onBillingReady(responseCode == 0);
    }

    private void queryPurchasesNow(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        billingClient.queryProductDetailsAsync(params, listener);
    }

    public void startConnection(Runnable onReady) {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup stores its code but leaves connected at its previous value.
                responseCode = result.getResponseCode();
                if (responseCode == 0) {
                    connected = true;
                }
                // onReady may be null when a caller only wants to connect.
                if (onReady != null) {
                    onReady.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

}
