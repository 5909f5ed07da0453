/*
 * Runs the whole start through LaunchMain and checks where it ends: the launcher activity, the
 * main layer as current layer, the intro view released and the recommend tab showing.
 */
package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import Bluepin.lib.NDKActivity;
import app.navigation.LayerNavigator;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.ui.main.MainLayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start as the manifest launches it: notice, terms, main data, intro, then the main layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DreamWorldStartTest {
    @Test
    public void startEndsOnTheMainLayerWithItsTabs() throws Exception {
        Activity activity = LaunchMain.start();
        assertTrue(activity instanceof DreamWorld);
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof MainLayer);
        // The intro popup's static view is cleared once the intro's OK is handled.
        assertNull(NDKActivity.m_intropopupView);
        View root = activity.getWindow().getDecorView();
        // find returns only shown views, so these checks also prove both views are visible.
        assertNotNull(LaunchMain.find(root, "mainlayer_recommend_tab"));
        assertNotNull(LaunchMain.find(root, "mainlayer_recommend_new_text"));
    }
}
