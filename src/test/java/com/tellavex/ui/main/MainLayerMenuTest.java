package com.tellavex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import Bluepin.lib.NDKActivity;
import app.account.LoginFlowManager;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_SettingLayer.SettingView;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main layer's menu button, from the start: the quick menu and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainLayerMenuTest {

    /** Idles the main looper in short steps, so the server stand-in's answers on other threads come in. */
    public static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A finger's tap: BSC_ImageView acts on a touch DOWN then UP. */
    public static void touch(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1000);
    }

    static void answerParentalGate() throws InterruptedException {
        String[] q = ((TextView) NDKActivity.m_ParentalView.findViewById(R.id.parental_txt_question)).getText().toString().split("\\D+");
        int product = Integer.parseInt(q[0]) * Integer.parseInt(q[1]);
        int[] ids = {R.id.parental_btn_0, R.id.parental_btn_1, R.id.parental_btn_2, R.id.parental_btn_3, R.id.parental_btn_4,
                R.id.parental_btn_5, R.id.parental_btn_6, R.id.parental_btn_7, R.id.parental_btn_8, R.id.parental_btn_9};
        touch(NDKActivity.m_ParentalView.findViewById(ids[product / 10]));
        touch(NDKActivity.m_ParentalView.findViewById(ids[product % 10]));
    }

    /** Opens the menu with its button and taps one entry. */
    static void menuEntry(View root, String entry) throws InterruptedException {
        touch(LaunchMain.find(root, "mainlayer_quickmnenu"));
        assertTrue(NDKActivity.m_QuickMenu.isShown());
        LaunchMain.find(NDKActivity.m_QuickMenu, entry).performClick();
        idle(1000);
    }

    @Test
    public void menuButtonOpensTheQuickMenuWhoseEntriesReachTheirScreens() throws Exception {
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();

        menuEntry(root, "info");
        assertEquals("file:///android_asset/Dummy/info/index.html", shadowOf(KidsWORLDGGHelper.adView.webView).getLastLoadedUrl());
        activity.getAssets().open("Dummy/info/index.html").close();
        KidsWORLDGGHelper.removeAdverstingView();

        menuEntry(root, "openevent");
        answerParentalGate();
        assertTrue(shadowOf(KidsWORLDGGHelper.adView.webView).getLastLoadedUrl().startsWith("https://"));
        KidsWORLDGGHelper.removeAdverstingView();

        menuEntry(root, "mall");
        answerParentalGate();
        assertEquals("https://m.shop.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        menuEntry(root, "login");
        assertTrue(LoginFlowManager.getInstance().rootFrame.isShown());
        activity.onBackPressed();
        idle(500);

        menuEntry(root, "setting");
        answerParentalGate();
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof SettingView);
    }
}
