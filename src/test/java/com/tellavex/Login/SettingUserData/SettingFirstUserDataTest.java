/*
 * Checks that the profile edit form, built for the profile picked by the current profile id, fills
 * its fields from the stored profile list and compares typed names against them.
 */
package com.tellavex.Login.SettingUserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Bluepin.lib.NDKActivity;

import app.account.LoginFlowManager;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFirstUserDataTest {
    @After
    public void tearDown() {
        // Clears the static activity so a later test does not reach this test's activity.
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void editScreenReadsBackTheFieldsThatSavingSends() {
        NDKActivity activity = Robolectric.buildActivity(NDKActivity.class).setup().get();
        NDKActivity.BSC_Activity = activity;
        // A profile as the server keeps it from a save: given_name, sur_name, gender "M" or "F".
        KidsWORLDGGHelper.writePreferences("keychain_profiles", "{\"profiles\":[{\"profile_uuid\":\"p1\",\"given_name\":\"Minji\","
                + "\"sur_name\":\"Kim\",\"gender\":\"M\",\"birthday\":\"2019-03-07\",\"character\":\"kidscharacter_neo\"}]}", "");
        // Selects p1 from the stored list before the form is built, so the form reads the matching
        // profile.
        LoginFlowManager.getInstance().currentProfileId = "p1";

        SettingFirstUserData edit = new SettingFirstUserData(activity, "modifyuserdataview");

        // The stored "M" comes back as the form's "male" value.
        assertEquals("male", edit.gender);
        assertEquals("Minji", edit.nameBox.getText().toString());
        assertEquals("Kim", edit.surnameBox.getText().toString());
        // The same names as stored count as unchanged, while a changed given name alone counts as
        // a change.
        assertFalse(edit.hasProfileChanged("Minji", "Kim"));
        assertTrue(edit.hasProfileChanged("Minjun", "Kim"));
    }
}
