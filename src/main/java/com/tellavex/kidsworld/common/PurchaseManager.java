/*
 * Drives subscription purchase and restore through a BillingHelper and hands the results to
 * PassManager. Once billing is ready, the state becomes ready and product details for a fixed list
 * of subscription ids are cached. startPurchase launches the flow from the cache, or queries first
 * and then retries. Purchase results are checked and sent for server validation, while a restore
 * collects every owned subscription's receipt into one request. The state field guards the call
 * order: nothing runs before billing is ready, and only one restore runs at a time.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.account.LoginFlowManager;

import android.app.Activity;
import android.text.TextUtils;

import app.billing.BillingHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.navigation.LayerNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import subscription.PassManager;

import app.util.AppUtils.DeviceState;
import app.util.AppUtils.UserSession;

public class PurchaseManager implements BillingHelper.PurchaseListener {
    /**
     * Cache entry holding the queried details for one product id.
     */
    static class ProductEntry {
        ProductDetails productDetails = null;
    }

    static PurchaseManager instance;
    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * State values: none until billing is ready, ready when idle, restoring while a purchase is
     * being started, and subscribing or recovering during a restore (recovering for milestone
     * restores).
     */
    private final int stateNone = 0;
    private final int stateReady = 1;
    private final int stateRestoring = 2;
    private final int stateSubscribing = 3;
    private final int stateRecovering = 4;
    private int state = 0;
    public static void createInstance(Activity activity) {
        if(instance == null) instance = new PurchaseManager(activity);
    }

    private final BillingHelper billingHelper;
    private final HashMap<String, ProductEntry> productEntries = new HashMap<>();
    public PurchaseManager(Activity activity) { billingHelper = new BillingHelper(activity, this); }

    /**
     * Caches each returned product by id, replacing older entries. On a non-OK response code or an
     * empty list nothing changes, including state. If startPurchase asked for this query, the
     * purchase is retried now that the entry may exist.
     */
    private void applyQueryResult(String selectedSubscriptionId, BillingResult billingResult, List<ProductDetails> productDetails) {
        if(billingResult.getResponseCode() != 0) return;
        if(productDetails.isEmpty()) return;

        for(int i = 0; i < productDetails.size(); i++) {
            ProductDetails details = productDetails.get(i);
            ProductEntry entry = new ProductEntry();
            entry.productDetails = details;
            productEntries.put(details.getProductId(), entry);
        }
        if(selectedSubscriptionId != null && state == stateRestoring) startPurchase(selectedSubscriptionId);
        else state = stateReady;
    }

    /**
     * Ends a restore that found nothing. Unless this was a milestone restore, it shows the
     * not-recoverable dialog (account or non-account text). It then retries the restore for
     * milestones or reports the result otherwise, and returns to ready.
     */
    private void showRecoveryDialog() {
        if(LoginFlowManager.getInstance().currentLayer == null) NDKActivity.toggleprogress(1);
        if(state != stateRecovering) {
            if(UserSession.hasAccountToken()) NDKActivity.ShowDialog("is_not_recoverable_purchase_history", 4, -1);
            else NDKActivity.ShowDialog("is_not_recoverable_purchase_history_nonuser", 2, -1);
        }
        if(state == stateRecovering) PassManager.getinstance().retryRestore();
        else PassManager.getinstance().notifyResult(true);
        state = stateReady;
    }

    @Override
    public void onBillingReady(boolean result) {
        if(result) {
            state = stateReady;
            querySubscriptions(null);
        }
    }

    @Override
    public void onPurchaseResult(List<Purchase> purchases, int response) {
        state = stateReady;
        if(purchases != null && response == 0) {
            PassManager.getinstance().callbackHandler = LayerNavigator.getinstance().closeHandler;
            Purchase purchase = purchases.get(0);
            if(purchase == null) return;
            List<String> productIds = purchase.getProducts();
            if(productIds.isEmpty() || TextUtils.isEmpty(productIds.get(0))) return;

            // In Play Billing, purchase state 2 is pending and 1 is purchased; a pending purchase
            // only shows a dialog.
            if(purchase.getPurchaseState() == 2) NDKActivity.ShowDialog("purchase_pending", 0, -1);
            else if(purchase.getPurchaseState() == 1) {
                NDKActivity.toggleprogress(2);
                try {
                    JSONObject body = new JSONObject();
                    if(UserSession.hasAccountToken()) body.put("account_token", UserSession.getAccountToken());
                    body.put("client_id", DeviceState.getClientId());
                    body.put("package", purchase.getPackageName());
                    body.put("product_id", productIds.get(0));
                    body.put("receipt_data", purchase.getPurchaseToken());
                    // The validation body carries the account token when logged in, plus the
                    // client id, package, product id and purchase token.
                    PassManager.getinstance().validatePurchase(body, purchase);
                } catch(Exception e) {
                    PassManager.getinstance().syncPasses(false);
                }
            }
        } else if(response == 7) {
            PassManager.getinstance().callbackHandler = LayerNavigator.getinstance().closeHandler;
            NDKActivity.toggleprogress(2);
            PassManager.getinstance().alreadyPurchased = true;
            requestRestore(false);
        }
    }

    @Override
    public void onSubscriptionsQueried(List<Purchase> purchases) {
        // A null or empty list goes straight to the not-recoverable path.
        if(purchases == null || purchases.size() == 0) {
            showRecoveryDialog();
        } else {
            NDKActivity.toggleprogress(2);

            JSONArray restoreInfo = new JSONArray();
            // Each purchase adds its first product id and token; one that fails is logged and
            // skipped.
            for(int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("product_id", purchase.getProducts().get(0));
                    obj.put("receipt_data", purchase.getPurchaseToken());
                    restoreInfo.put(obj);
                } catch(Exception e) { e.printStackTrace(); }
            }
            // If every entry failed, no request is sent and state stays as it was.
            if(restoreInfo.length() > 0) {
                try {
                    JSONObject body = new JSONObject();
                    if(UserSession.hasAccountToken()) body.put("account_token", UserSession.getAccountToken());
                    body.put("client_id", DeviceState.getClientId());
                    body.put("package", NDKActivity.BSC_Activity.getPackageName());
                    body.put("receipt_list", restoreInfo);
                    PassManager.getinstance().restorePurchases(body);
                    state = stateReady;
                } catch(Exception e) { showRecoveryDialog(); }
            }
        }
    }

    /**
     * Before billing is ready, only an error dialog appears. Otherwise state becomes restoring; a
     * cached product launches the flow at once, else a query is made and applyQueryResult calls
     * back here.
     */
    public void startPurchase(String subscriptionId) {
        if(state == stateNone) {
            NDKActivity.toggleprogress(1);
            NDKActivity.ShowDialog("unable_google_account", 4, -1);
            return;
        }
        state = stateRestoring;
        ProductEntry entry = productEntries.get(subscriptionId);
        if(entry == null) querySubscriptions(subscriptionId);
        else billingHelper.launchPurchaseFlow(entry.productDetails);
    }

    public void querySubscriptions(String selectedSubscriptionId) {
        // All eight subscription ids are queried together as subscription ("subs") products.
        List<String> subscriptionIds = Arrays.asList(
            "starpass", "hansol_starpass", "jlskke_starpass", "daekyoch_starpass", "daekyoplusch_starpass",
            "kbsch_starpass", "yanadooch_starpass", "all_pass_type1_starpass"
        );
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String id : subscriptionIds) productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingHelper.queryPurchases(params, (result, details) -> applyQueryResult(selectedSubscriptionId, result, details));
    }

    /**
     * milestone picks recovering over subscribing, which changes how an empty result is handled in
     * showRecoveryDialog. Before billing is ready, the error is reported straight to PassManager;
     * a call during a running restore is ignored.
     */
    public void requestRestore(boolean milestone) {
        if(state == stateNone) {
            if(LoginFlowManager.getInstance().currentLayer == null) NDKActivity.toggleprogress(1);
            NDKActivity.ShowDialog("unable_google_account", 4, -1);
            if(milestone) PassManager.getinstance().notifyResult(true);
            else PassManager.getinstance().syncPasses(false);
        } else if(state != stateSubscribing && state != stateRecovering) {
            if(milestone) state = stateRecovering;
            else state = stateSubscribing;
            billingHelper.refreshSubscriptions();
        }
    }

    /**
     * A null purchase is ignored; any other purchase goes to the helper's consumePurchase along
     * with the listener.
     */
    public void acknowledgePurchase(Purchase purchase, com.android.billingclient.api.AcknowledgePurchaseResponseListener listener) {
        if(purchase != null) billingHelper.consumePurchase(purchase, listener);
    }
}
