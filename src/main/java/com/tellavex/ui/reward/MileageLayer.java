/*
 * Shows the mileage reward web page in a scroll layer. The constructor builds a WebView with no
 * caching, JavaScript enabled and a "reward" bridge. It loads the reward index page with the
 * account token and profile name, then fades it in. The WebViewClient keeps navigation inside the
 * view only for https pages on REWARD_PAGE_HOST; store links and every other URL go to
 * KidsWORLDGGHelper.openWeburlLink instead. Back presses from the layer stack or from the page
 * both end in LayerNavigator or the activity's back handling.
 */
package com.tellavex.ui.reward;

import Bluepin.lib.NDKActivity;

import app.account.ProfileInfo;
import app.core.AppConstants;
import app.core.ViewUtils;
import app.databinding.MileageLayerBinding;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

public class MileageLayer extends BSC_ScrollLayer {
    /**
     * Compared case-insensitively with a parsed URL host in isRewardPageUrl.
     */
    private static final String REWARD_PAGE_HOST = "api.service.example";

    public MileageLayer(Context context, String layer_id) {
        super(context, layer_id);

        MileageLayerBinding binding = MileageLayerBinding.inflate(LayoutInflater.from(getContext()), this, true);
        this.layoutView = binding.getRoot();

        binding.webView.clearCache(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.addJavascriptInterface(new MileageJsBridge(), "reward");
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the store link itself once it has
                // been handed off.
                if (url.startsWith("https://store.example/") || url.startsWith("https://m.store.example/")) {
                    KidsWORLDGGHelper.openWeburlLink(url);
                    return true;
                } else if (!isRewardPageUrl(url)) {
                    KidsWORLDGGHelper.openWeburlLink(url);
                    return true;
                } else {
                    // The default WebViewClient returns false, so reward-host pages load inside
                    // this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setOnLongClickListener(v -> {
            return true;//disable long click
        });

        ProfileInfo profileInfo = AppUtils.UserSession.getUserProfileInfo();
        // getUserProfileInfo() must return a non-null profile here, because its name is read
        // directly.
        binding.webView.loadUrl("https://api.service.example/v1/rewardpage/index?account_token=" + AppUtils.UserSession.getAccountToken() + "&name=" + profileInfo.name);

        ViewUtils.viewChange_FadinFadout(binding.webView, binding.webView, 0);
    }

    /**
     * Both the scheme and the host must match, ignoring case. A relative or malformed URL parses
     * with a null scheme or host and gives false.
     */
    private static boolean isRewardPageUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && REWARD_PAGE_HOST.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public boolean canClose() {
        if (!LayerNavigator.getinstance().loading) {
            LayerNavigator.getinstance().goBack();
        }
        return false;
    }

    public class MileageJsBridge {
        @JavascriptInterface
        public void goBack() {
            // The bridge call arrives off the UI thread, so the back press is posted to the
            // activity's UI thread.
            NDKActivity.BSC_Activity.runOnUiThread(() -> NDKActivity.BSC_Activity.onBackPressed());
        }

        @JavascriptInterface
        public void info() {
            NDKActivity.BSC_Activity.runOnUiThread(() -> {
                // With no network a dialog is shown instead of opening the FAQ page.
                if (!NDKActivity.mNdkNetWork.isConnected()) {
                    NDKActivity.ShowDialog("notconnect_network", 0, -1);
                } else {
                    // The display status is set before the FAQ web view opens.
                    AppConstants.CUR_DISPLAY_STATUS = 1006;
                    KidsWORLDGGHelper.webView("https://api.service.example/v1/rewardpage/faq");
                }
            });
        }

        @JavascriptInterface
        public void purchase(int id) {
        }

        @JavascriptInterface
        public void link(String url) {
            NDKActivity.BSC_Activity.runOnUiThread(() -> {
                // A null or empty URL from the page is ignored.
                if (!TextUtils.isEmpty(url)) {
                    KidsWORLDGGHelper.openWeburlLink(url);
                }
            });
        }
    }
}
