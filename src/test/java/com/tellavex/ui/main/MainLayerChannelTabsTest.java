package com.tellavex.ui.main;

import static com.tellavex.kidsworldforgoogleplay.LaunchMain.idle;
import static com.tellavex.kidsworldforgoogleplay.LaunchMain.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import Bluepin.lib.NDKActivity;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_CategoryLayer.CategoryLayer;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The channel tabs from the start: each shows its world map's grid, whose category opens its towns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainLayerChannelTabsTest {
    @Test
    public void tabsShowTheirGridsWhoseCategoryOpensItsTownsWithATouchSound() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();

        players.clear();
        touch(LaunchMain.find(root, "mainlayer_kke_tab"));
        RecyclerView grid = (RecyclerView) LaunchMain.find(root, "channelList");
        assertEquals(2, grid.getChildCount());
        assertEquals(1, players.size());
        // the tab's touch sound, copied from the assets, played to its end and released
        assertEquals(DataSource.toDataSource(NDKActivity.getOgCacheReasource() + "/Dummy/sound/default_effect.mp3"), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        touch(LaunchMain.find(root, "mainlayer_hansol_tab"));
        assertEquals("hansol", LayerNavigator.getinstance().pushTag);
        touch(grid.getChildAt(0).findViewById(R.id.mainlayer_scroll_item_thumb));
        idle(1000);
        RecyclerView towns = ((CategoryLayer) LayerNavigator.getinstance().currentLayer).recyclerView;
        assertEquals(1, towns.getChildCount());
        touch(towns.getChildAt(0).findViewById(R.id.mainlayer_scroll_item_thumb));
        idle(2000);
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof SubLayer);
    }
}
