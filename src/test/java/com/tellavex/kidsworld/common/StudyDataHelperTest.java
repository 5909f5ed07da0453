/*
 * Checks how bundle progress saves are split by profile. A real profile's saves are queued
 * together in learndata with its latest play time, a guest's save leaves that queue alone, and
 * completion counts are kept for both.
 */
package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertEquals;

import Bluepin.lib.NDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyDataHelperTest {
    @After
    public void tearDown() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void saveBundleProgressQueuesBundlesAndKeepsTheLatestTime() throws Exception {
        NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        StudyDataHelper helper = StudyDataHelper.getInstance();
        helper.saveBundleProgress("p1", "town_01", "{\"all_complete\":\"3\",\"lastplaytime\":\"200\"}");
        helper.saveBundleProgress("p1", "town_02", "{\"all_complete\":\"1\",\"lastplaytime\":\"100\"}");
        // Read before the guest save, so the check below can prove the guest leaves it as it was.
        String queued = KidsWORLDGGHelper.getPreferences("learndata", "");
        helper.saveBundleProgress("guest", "town_03", "{\"all_complete\":\"2\",\"lastplaytime\":\"300\"}");

        JSONObject learndata = new JSONObject(queued);
        assertEquals("p1", learndata.getString("profile_uuid"));
        assertEquals(2, learndata.getJSONObject("bundle_list").length());
        assertEquals(queued, KidsWORLDGGHelper.getPreferences("learndata", ""));
        // Saved as 200 and then 100, the kept time is the larger 200, not the last one.
        assertEquals("200", KidsWORLDGGHelper.getPreferences("p1_templastplaytime", ""));
        assertEquals(3, helper.getCompleteCount("town_01"));
        // The guest's completion count is kept even though its save is not queued.
        assertEquals(2, helper.getCompleteCount("town_03"));
    }
}
