/*
 * Builds the main layer by hand inside a fresh DreamWorld activity and binds a three-item world
 * map to it. It then checks the grid's adapter, the navigator's push tag and the ChannelItem tags
 * on two of the channel tab views. Before the test, the navigator singleton is reset by
 * reflection; after it, the static activity reference is cleared, so neither test sees the other's
 * state.
 */
package com.tellavex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import Bluepin.lib.NDKActivity;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworldforgoogleplay.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main layer binds a channel's world map: its grid items and the seven channel tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainLayerTest {

    @After
    public void stop() {
        // Clears the static activity reference, so the next test doesn't see this test's activity.
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void worldMapFillsGridAndMarksItsOwnTab() throws Exception {
        Field instance = LayerNavigator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the navigator's private static instance, so this test doesn't read a navigator
        // that a previous test left in place.
        instance.set(null, null);
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        MainLayer layer = new MainLayer(activity);
        activity.mainFrame.addView(layer);

        JSONObject worldMap = new JSONObject("{\"service_type\":\"jlskke\",\"items\":["
                + "{\"key\":\"town_a\",\"size_type\":\"long\"},{\"key\":\"town_b\"},{\"key\":\"town_c\"}]}");
        // The same world map object is stored and then handed to canHandle before the tabs are set
        // up; idling the main looper for 100 ms lets any posted work run before the checks.
        layer.set_tempdata(worldMap);
        layer.canHandle(worldMap);
        layer.setupTabs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView grid = layer.findViewById(R.id.channelList);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The first item, with size type "long", gets view type 0.
        assertEquals(0, grid.getAdapter().getItemViewType(0));
        assertEquals("jlskke", LayerNavigator.getinstance().pushTag);
        ChannelItem ownTab = (ChannelItem) layer.findViewById(R.id.mainlayer_kke_tab).getTag();
        ChannelItem otherTab = (ChannelItem) layer.findViewById(R.id.mainlayer_hansol_tab).getTag();
        assertEquals("image", ownTab.type);
        // The own channel's tab is tagged with type image, while another channel's tab carries the
        // path of that channel's world map file.
        assertEquals("Dummy/world_map/hansol_world_map.json", otherTab.targetPath);
    }
}
