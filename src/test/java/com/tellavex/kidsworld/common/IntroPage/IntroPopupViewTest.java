/*
 * Leaves the intro by its login button instead of OK and fills the first profile, then checks that
 * the intro is marked seen and the main layer shows. My page is then opened from the quick menu,
 * and membership is left through a dialog and the parental gate, ending logged out.
 */
package com.tellavex.kidsworld.common.IntroPage;

import static com.tellavex.Login.ViewUserData.ViewUserDataTest.answerDialog;
import static com.tellavex.Login.ViewUserData.ViewUserDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import Bluepin.lib.NDKActivity;
import app.account.LoginFlowManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;
import com.tellavex.Login.ViewUserData.ViewUserDataTest;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.ui.main.MainLayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-up from the intro: the intro ends as its OK would, then my page is reached from the quick menu and unlinks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class IntroPopupViewTest {
    @Test
    public void signUpFromTheIntroCompletesItThenMyPageUnlinks() throws Exception {
        // Stops at the intro, because start() would tap its OK.
        Activity activity = LaunchMain.startToIntro();
        View root = activity.getWindow().getDecorView();
        LaunchMain.find(root, "login").performClick();
        ViewUserDataTest.fillFirstProfile(root);

        // Waits until the login flow has closed and the main layer's tab shows.
        await(root, "mainlayer_recommend_tab");
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof MainLayer);
        assertNull(NDKActivity.m_intropopupView);
        assertNull(LoginFlowManager.getInstance().rootFrame.getParent());
        // The intro's seen flag is stored as text.
        assertEquals("true", KidsWORLDGGHelper.getPreferences("view_intropopup", ""));

        LaunchMain.touch(LaunchMain.find(root, "mainlayer_quickmnenu"));
        await(root, "signup").performClick();
        // Right after the click, before the looper runs, my page is not shown yet; await then
        // idles until it is.
        assertNull(LaunchMain.find(root, "viewuserdata_text_name"));
        assertEquals("Minji Kim", ((TextView) await(root, "viewuserdata_text_name")).getText().toString());
        await(root, "selectuserprofileview").performClick();
        await(root, "userlist_leave_membership").performClick();
        answerDialog();
        await(root, "parental_txt_question");
        // Multiplies the first two numbers in the question and taps the product's tens and units
        // digits; for example, 4 and 6 give 24, which taps button 2 and then button 4.
        LaunchMain.answerParentalGate();
        await(root, "loginButton");
        assertFalse(AppUtils.UserSession.hasAccountToken());
        assertNull(LoginFlowManager.getInstance().rootFrame.getParent());
    }
}
