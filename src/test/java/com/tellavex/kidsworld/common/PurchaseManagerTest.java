/*
 * Starts DreamWorld with no billing service behind it and checks that a purchase ends in a toast,
 * with no pass granted and no premium state.
 */
package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import app.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** With no Play store on the device, billing never becomes ready: a purchase answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void purchaseWithoutPlayBillingGrantsNoPass() {
        // Resets the singleton, the last toast and all passes, so the checks below see only this
        // purchase's effects.
        PurchaseManager.instance = null;
        DialogHelper.k_toast = null;
        NativeMethod.resetAllPass();
        // Reports all external storage blocks as free for the start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.buildActivity(DreamWorld.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        DreamWorld.purchase("all_pass_type1_starpass");
        // Runs what the purchase posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(DialogHelper.k_toast); // "unable_google_account"
        assertTrue(NativeMethod.getAllPassName().isEmpty());
        assertFalse(AppUtils.UserSession.isPremiumUser());
    }
}
