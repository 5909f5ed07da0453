/*
 * Checks that a media-unmounted broadcast for the card holding the app's storage clears the stored
 * path and resets the card state and location to zero.
 */
package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertEquals;

import Bluepin.lib.NDKActivity;

import app.core.AppConstants;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidBroadCastTest {
    @After
    public void tearDown() {
        // Clears the static activity so later tests start without it.
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void cardUnmountForgetsTheCardAndStoresOnThePhone() {
        // Only create() is run, because the receiver is called directly below rather than through
        // a registered broadcast.
        NDKActivity activity = NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        NDKActivity.setdisplayMode(AppConstants.BSC_DISPLAY);
        NDKActivity.getNDKPathinfo().setStoragePath("/storage/1234-5678");
        NDKActivity.setSdcardLocation(1);
        // Marks the card as present before the unmount, so the resets below can be seen.
        NDKActivity.EXCARDSTATE = 1;

        activity.m_AndroidBroadCast.onReceive(activity, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/1234-5678")));
        assertEquals("", NDKActivity.getNDKPathinfo().getStoragePath());
        assertEquals(0, NDKActivity.EXCARDSTATE);
        assertEquals(0, NDKActivity.getSdcardLocation());
    }
}
