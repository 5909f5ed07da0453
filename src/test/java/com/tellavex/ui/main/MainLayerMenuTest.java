/*
 * Launches the app in landscape and walks the main layer's quick menu one entry at a time in a
 * single test, checking where each leads: a bundled page, a remote page, an outside shop link, the
 * login frame and the settings layer. Pages and the login frame are closed with back before the
 * next entry is tapped. The settings entry comes last and is left open.
 */
package com.tellavex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import Bluepin.lib.NDKActivity;
import app.account.LoginFlowManager;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_SettingLayer.SettingView;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main layer's menu button, from the start: the quick menu and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainLayerMenuTest {

    /** Opens the menu with its button and taps one entry. */
    static void menuEntry(View root, String entry) throws InterruptedException {
        LaunchMain.touch(LaunchMain.find(root, "mainlayer_quickmnenu"));
        // The quick menu is a static view on NDKActivity, so entries are looked up inside it, not
        // in root.
        assertTrue(NDKActivity.m_QuickMenu.isShown());
        LaunchMain.find(NDKActivity.m_QuickMenu, entry).performClick();
        LaunchMain.idle(1000);
    }

    /** Back closes the web page. */
    static void closePage(Activity activity) {
        activity.onBackPressed();
        LaunchMain.idle(1000);
        // A null adView shows that the web page is gone.
        assertNull(KidsWORLDGGHelper.adView);
    }

    @Test
    public void menuButtonOpensTheQuickMenuWhoseEntriesReachTheirScreens() throws Exception {
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();

        menuEntry(root, "info");
        assertEquals("file:///android_asset/Dummy/info/index.html", shadowOf(KidsWORLDGGHelper.adView.webView).getLastLoadedUrl());
        // Opening the asset throws if the page the info entry loaded is missing from the app's
        // assets.
        activity.getAssets().open("Dummy/info/index.html").close();
        closePage(activity);

        menuEntry(root, "openevent");
        // The event, shop and settings entries each pass a parental gate here, while info and
        // login open without one.
        LaunchMain.answerParentalGate();
        assertTrue(shadowOf(KidsWORLDGGHelper.adView.webView).getLastLoadedUrl().startsWith("https://"));
        // a plain-http page, even of the app's own hosts, opens in the browser, away from the page's bridge
        WebView page = KidsWORLDGGHelper.adView.webView;
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.studio.example/event/"));
        assertEquals("http://www.studio.example/event/", shadowOf(activity).getNextStartedActivity().getDataString());
        // An https address is not overridden and stays in the WebView.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.studio.example/event/"));
        closePage(activity);

        menuEntry(root, "mall");
        LaunchMain.answerParentalGate();
        // The shop opens as an outside activity with its URL as data, so nothing needs closing
        // before the next entry.
        assertEquals("https://m.shop.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        menuEntry(root, "login");
        assertTrue(LoginFlowManager.getInstance().rootFrame.isShown());
        activity.onBackPressed();
        // Back dismisses the login frame before the settings entry is tried.
        LaunchMain.idle(500);

        menuEntry(root, "setting");
        LaunchMain.answerParentalGate();
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof SettingView);
    }
}
