/*
 * Creates the mileage layer in a DreamWorld activity and checks its web view. The first load must
 * be the reward page carrying an account token. The web client must keep the https reward-host
 * links inside and hand a store link to an ACTION_VIEW activity.
 */
package com.tellavex.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import Bluepin.lib.NDKActivity;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworldforgoogleplay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mileage page stays inside only on the reward host; store and other links open outside. */
@RunWith(RobolectricTestRunner.class)
public class MileageLayerTest {

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void keepsRewardPagesAndOpensOtherLinksOutside() {
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        MileageLayer layer = new MileageLayer(activity, "bsc_mileage_layer");
        WebView webView = layer.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://api.service.example/v1/rewardpage/index?account_token="));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false means the web view loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://api.service.example/v1/rewardpage/faq"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://store.example/item/1"));
        // A link sent outside starts a view intent carrying that exact URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/item/1", opened.getDataString());
        // The same reward path over plain http is still sent outside, so the scheme is part of the
        // match.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://api.service.example/v1/rewardpage/index"));
    }
}
