/*
 * Stores a pin, a response time and an allowed time in preferences, then shows PinPopup in a bare
 * frame. The popup shows the pin and counts down from the response time plus the allowed time. It
 * rereads those preferences as it ticks, so moving the response time into the past switches the
 * timer to its expiry text.
 */
package com.tellavex.Login.PinPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Bluepin.lib.NDKActivity;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinPopupTest {
    @After
    public void tearDown() {
        // The static activity is set in the test, so it is cleared here to keep it from reaching
        // the next test.
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void countdownRunsFromTheResponseTimeUntilTheAllowedTimeIsOver() {
        NDKActivity activity = Robolectric.buildActivity(NDKActivity.class).setup().get();
        // Sets the static activity so code that reaches it through NDKActivity finds this one.
        NDKActivity.BSC_Activity = activity;
        KidsWORLDGGHelper.writePreferences("requestpin_number", "482913", "");
        KidsWORLDGGHelper.writePreferences("requestpin_responsetime", String.valueOf(System.currentTimeMillis()), "");
        // Allowed time is in milliseconds: 150000 is 150 s, shown as 2:30 at most.
        KidsWORLDGGHelper.writePreferences("requestpin_allowtime", "150000", "");

        PinPopup popup = new PinPopup(activity);
        // Any parent will do; a fresh FrameLayout hosts the popup.
        popup.show(new FrameLayout(activity));
        // Runs the first tick so the timer text is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView timer = popup.findViewById(R.id.pinpopup_txt_timer);
        // The pin shows exactly as stored.
        assertEquals("482913", ((TextView) popup.findViewById(R.id.pinpopup_txt_pin)).getText().toString());
        // 150 s allowed: "2:29" down to "2:00" (m:ss).
        assertTrue(timer.getText().toString().matches(activity.getString(R.string.inputremaintime_on) + " 2:[0-2][0-9]"));

        // Once the allowed 180 s after the response are over, the expiry text replaces the time.
        KidsWORLDGGHelper.writePreferences("requestpin_responsetime", String.valueOf(System.currentTimeMillis() - 181000L), "");
        KidsWORLDGGHelper.writePreferences("requestpin_allowtime", "180000", "");
        // Trace: the response was 181000 ms ago and 180000 ms are allowed, so time ran out 1 s
        // ago. The next tick rereads both values and shows the expiry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.inputremaintime_off), timer.getText().toString());
    }
}
