/*
 * Checks that a pass card reads its start and end times from the stored pass info, turning the UTC
 * start text and the millisecond end text into epoch milliseconds.
 */
package com.tellavex.Login.ViewUserData;

import static org.junit.Assert.assertEquals;

import Bluepin.lib.NativeMethod;

import android.view.View;

import com.tellavex.kidsworldforgoogleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipPassCardTest {
    @Test
    public void cardReadsThePassDatesInTheZonePassManagerStoresThem() {
        // PassManager keeps start_date as the server sent it (UTC text) and end_date in ms.
        NativeMethod.setPassInfo("kakaokids", 1775001600L, "subscriptions",
                "{\"pass_type\":\"kakaokids_pass\",\"billing_type\":\"subscriptions\",\"billing_id\":\"b1\","
                        + "\"start_date\":\"2026-03-01 00:00:00\",\"end_date\":\"1775001600000\",\"status\":0}");

        VipPassCard card = new VipPassCard(RuntimeEnvironment.getApplication(), "kakaokids", 152, 100);

        // The start text, read as UTC, in milliseconds.
        assertEquals(1772323200000L, card.startDate.longValue());
        // The end text is already in milliseconds and equals the seconds value passed to
        // setPassInfo times 1000.
        assertEquals(1775001600000L, card.endDate.longValue());
        // With an end date set, the end-time label must be visible.
        assertEquals(View.VISIBLE, card.cardView.findViewById(R.id.vippasscard_txt_endtime).getVisibility());
    }
}
