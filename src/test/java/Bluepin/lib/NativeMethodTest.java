/*
 * Checks the static pass registry. Passes added with setPassInfo are listed in the order they were
 * set, return their JSON and report an active state, and they disappear after resetPass or
 * resetAllPass. The opening assertion needs the registry to be empty, so no earlier test in the
 * same process may leave passes behind.
 */
package Bluepin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodTest {
    @Test
    public void keepsPassesUntilReset() {
        assertTrue(NativeMethod.getAllPassName().isEmpty());
        // The end time is in epoch seconds, one hour from now, so both passes are still unexpired
        // when they are checked.
        long endSec = System.currentTimeMillis() / 1000 + 3600;
        NativeMethod.setPassInfo("kbsch", endSec, "subscriptions", "{\"billing_type\":\"subscriptions\"}");
        NativeMethod.setPassInfo("daekyoplusch", endSec, "coupon", "{\"billing_type\":\"coupon\"}");
        assertEquals(Arrays.asList("kbsch", "daekyoplusch"), NativeMethod.getAllPassName());
        assertEquals("{\"billing_type\":\"coupon\"}", NativeMethod.getPassInfoJson("daekyoplusch"));
        // The billing type string and the JSON are stored as given; only the end time decides the
        // state checked here.
        assertTrue(NativeMethod.getStarPassState("daekyoplusch"));

        // Resetting one name leaves the other pass in place, and resetAllPass then empties the
        // whole list.
        NativeMethod.resetPass("daekyoplusch");
        assertFalse(NativeMethod.getStarPassState("daekyoplusch"));
        assertNull(NativeMethod.getPassInfoJson("daekyoplusch"));
        NativeMethod.resetAllPass();
        assertTrue(NativeMethod.getAllPassName().isEmpty());
    }
}
