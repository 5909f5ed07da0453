package com.tellavex.Login.ViewUserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import Bluepin.lib.DialogHelper;
import app.account.LoginFlowManager;
import app.util.AppUtils;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My page as a new user reaches it from the main layer's quick menu: sign-up, first profile, then log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ViewUserDataTest {
    @Test
    public void quickMenuSignUpEndsOnMyPageWithTheNewProfileAndLogsOut() throws Exception {
        // Runs the whole start up to the main layer.
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();
        // The quick menu reacts to touches, not performClick, so it gets a DOWN/UP pair.
        LaunchMain.touch(LaunchMain.find(root, "mainlayer_quickmnenu"));
        await(root, "signup").performClick();
        LaunchMain.touch(await(root, "signupandlogin_login_btn"));
        fillFirstProfile(root);

        TextView name = (TextView) await(root, "viewuserdata_text_name");
        assertEquals("Minji Kim", name.getText().toString());

        await(root, "selectuserprofileview").performClick();
        await(root, "userlist_logout").performClick();
        // Confirms the log-out dialog.
        answerDialog();
        await(root, "loginButton");
        assertFalse(AppUtils.UserSession.hasAccountToken());
        // Logging out detaches the login flow's frame from the screen.
        assertNull(LoginFlowManager.getInstance().rootFrame.getParent());
    }

    /** The first profile form as a user fills it: surname, name, gender, birthday from the picker, OK. */
    public static void fillFirstProfile(View root) throws Exception {
        ((EditText) await(root, "userinfo_surname")).setText("Kim");
        ((EditText) LaunchMain.find(root, "userinfo_name")).setText("Minji");
        // Gender is picked by the button with this name.
        LaunchMain.find(root, "male").performClick();
        LaunchMain.find(root, "userinfo_birthday").performClick();
        // Accepts the birthday picker with its positive button.
        answerDialog();
        LaunchMain.find(root, "userinfo_ok").performClick();
    }

    public static void answerDialog() {
        // The dialog must be up before DialogHelper.al_dlg is read. It must be an AlertDialog for
        // the cast.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) DialogHelper.al_dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles, as the server stand-in answers on its own threads, until the named view shows. */
    public static View await(View root, String name) {
        // Waits up to 10 s. If the view never shows, null is returned and the caller fails on it.
        LaunchMain.idle(10000, () -> LaunchMain.find(root, name) != null);
        return LaunchMain.find(root, name);
    }
}
