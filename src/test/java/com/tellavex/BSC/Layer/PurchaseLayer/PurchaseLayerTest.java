/*
 * Starts the app against a reset local server on which a coupon has given this device the
 * yanadooch pass. It opens the store from the main layer and checks the rows: the held pass first
 * and disabled, one other product disabled, and the rest for sale. A purchase through the parental
 * gate ends with the billing-unavailable message and changes nothing. Back on the main layer, the
 * pass plays its channel's charged movie in full while another channel stays inactive.
 */
package com.tellavex.BSC.Layer.PurchaseLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import app.content.PassTypes;
import app.navigation.LayerNavigator;
import app.remote.LocalAppServer;
import app.util.AppUtils;
import com.tellavex.kidsworld.common.PlayerResources;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store from the main layer: rows as the server's products say, a coupon pass held and opening its channel, buying unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PurchaseLayerTest {

    @Test
    public void storeShowsTheCouponPassAsHeldWhichOpensItsChannelAndBuysNothingUnpaid() throws Exception {
        // Clears coupons and state left on the shared server by earlier tests.
        LocalAppServer.shared().reset();
        // The coupon is tied to this device's client id, so the app picks up the yanadooch pass at
        // launch.
        LocalAppServer.shared().registerCoupon("coupon-1", "yanadooch_pass", AppUtils.DeviceState.getClientId(), 30);
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();

        // The store opens at once; touch leaves no delay before the layer check.
        LaunchMain.touch(LaunchMain.find(root, "mainlayer_purchase"));
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof BSC_PurchaseLayer);
        // The more button fills the list with every product before the rows are counted.
        LaunchMain.find(root, "moreButton").performClick();
        LaunchMain.idle(300);
        RecyclerView list = (RecyclerView) LaunchMain.find(root, "purchase_recyclerView");
        PurchaseAdapter adapter = (PurchaseAdapter) list.getAdapter();
        // the held pass first, in use; the sold-out product disabled; every other product for sale
        assertEquals(8, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            String product = adapter.getCurrentList().get(i).getProduct_id();
            // yanadooch is the held pass and daekyoplusch is the sold-out product; only these two
            // have their button disabled.
            boolean forSale = !List.of("yanadooch", "daekyoplusch").contains(product);
            assertEquals(product, forSale, list.getChildAt(i).findViewById(R.id.purchaseButton).isEnabled());
        }
        assertEquals("yanadooch", adapter.getCurrentList().get(0).getProduct_id());

        // buying the KBS pass: past the parental gate, Play billing is unavailable here, so unpaid
        list.getChildAt(7).findViewById(R.id.purchaseButton).performClick();
        LaunchMain.idle(300);
        // The purchase goes through the parental gate first; the helper answers it.
        LaunchMain.answerParentalGate();
        // The failure message shows up within a second of idling.
        assertTrue(LaunchMain.idle(1000, () -> LaunchMain.find(root, "tvMsg") != null));
        assertEquals(activity.getString(R.string.unable_google_account), ((TextView) LaunchMain.find(root, "tvMsg")).getText().toString());
        // The failed purchase leaves the pass list as the coupon set it.
        assertEquals(List.of("yanadooch"), NativeMethod.getAllPassName());
        assertFalse(AppUtils.UserSession.isPremiumUser("kbsch"));
        // The row's button stays enabled after the failure, so the purchase can be tried again.
        assertTrue(list.getChildAt(7).findViewById(R.id.purchaseButton).isEnabled());
        assertTrue(NDKActivity.m_ParentalView == null);

        // the held pass opens its channel's charged movie whole, no preview; other channels stay locked
        LaunchMain.touch(LaunchMain.find(root, "backButton"));
        LaunchMain.press(LaunchMain.waitForItem(root, "yanadooch_talk_s1"), 0);
        assertTrue(LaunchMain.idle(10000, () -> PlayerResources.vdo != null && PlayerResources.vdo.player != null && PlayerResources.vdo.player.isPlaying()));
        // The movie plays in full rather than as a preview because the pass covers its channel.
        assertFalse(PlayerResources.vdo.isPreview);
        assertFalse(PassTypes.isActiveChanngel("jlskke"));
    }
}
