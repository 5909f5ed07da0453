/*
 * Drives the started app through the main layer's channel tabs with real touches. In the first
 * test, a tab fills the channel grid and plays one touch sound, a grid cell opens a category
 * layer, a town cell opens a sub layer, and back presses unwind through the layer navigator. The
 * second test locks a category in the settings behind the parental gate, then checks that the
 * locked cell loads the lock image and that a tap on it leaves the main layer in place. Both read
 * the navigator singleton's current layer to see where the app is.
 */
package com.tellavex.ui.main;

import static com.tellavex.kidsworldforgoogleplay.LaunchMain.idle;
import static com.tellavex.kidsworldforgoogleplay.LaunchMain.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import Bluepin.lib.NDKActivity;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_CategoryLayer.CategoryLayer;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworld.common.LoadingDialog2;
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

/** The channel tabs from the start: each shows its world map's grid, whose category opens its towns; back returns through them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainLayerChannelTabsTest {
    @Test
    public void tabsShowTheirGridsWhoseCategoryOpensItsTownsWithATouchSound() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can count and inspect the
        // sounds a touch plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();

        // Cleared after start, so only the players created by the tab touch are counted.
        players.clear();
        touch(LaunchMain.find(root, "mainlayer_kke_tab"));
        RecyclerView grid = (RecyclerView) LaunchMain.find(root, "channelList");
        // The kke tab's grid holds two cells, and the touch created exactly one player.
        assertEquals(2, grid.getChildCount());
        assertEquals(1, players.size());
        // the tab's touch sound, copied from the assets, played to its end and released
        assertEquals(DataSource.toDataSource(NDKActivity.getOgCacheReasource() + "/Dummy/sound/default_effect.mp3"), shadowOf(players.get(0)).getDataSource());
        // Polls for up to 1.5 seconds until the shadow reports END, the state a player reaches
        // once it is released.
        assertTrue(idle(1500, () -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END));

        touch(LaunchMain.find(root, "mainlayer_hansol_tab"));
        // The hansol tab records its channel in the navigator's push tag.
        assertEquals("hansol", LayerNavigator.getinstance().pushTag);
        touch(grid.getChildAt(0).findViewById(R.id.mainlayer_scroll_item_thumb));
        idle(1000);
        // This cast fails the test unless the grid cell opened a category layer.
        CategoryLayer category = (CategoryLayer) LayerNavigator.getinstance().currentLayer;
        // Once the category is shown, the loading dialog must be absent or hidden.
        assertFalse(LoadingDialog2.getInstance() != null && LoadingDialog2.getInstance().isShowing());
        RecyclerView towns = category.recyclerView;
        assertEquals(1, towns.getChildCount());
        touch(towns.getChildAt(0).findViewById(R.id.mainlayer_scroll_item_thumb));
        idle(2000);
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof SubLayer);

        // back goes through the navigator: to the category page, then to the main layer, the app still open
        activity.onBackPressed();
        idle(2000);
        // The first back returns to the very same category instance, not to a rebuilt one.
        assertSame(category, LayerNavigator.getinstance().currentLayer);
        activity.onBackPressed();
        idle(2000);
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof MainLayer);
        // After two backs the main layer is current and the activity is not finishing, so the back
        // presses were handled by the navigator.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCategoryLockedInSettingsShowsItsLockAndIgnoresATap() throws Exception {
        Activity activity = LaunchMain.start();
        View root = activity.getWindow().getDecorView();
        // Opens the settings from the main menu; the parental gate has to be answered before the
        // lock switch can be touched.
        MainLayerMenuTest.menuEntry(root, "setting");
        LaunchMain.answerParentalGate();
        touch(LaunchMain.find(root, "setting_contentslock_kidstv"));
        // Back leaves the settings for the main layer, so its tabs can be touched next.
        activity.onBackPressed();
        idle(2000);

        touch(LaunchMain.find(root, "mainlayer_kbstv_tab"));
        RecyclerView grid = (RecyclerView) LaunchMain.find(root, "channelList");
        ImageView cell = grid.getChildAt(0).findViewById(R.id.mainlayer_scroll_item_thumb);
        // the image loaded into the cell is the lock drawable
        Object load = cell.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(load.toString(), load.toString().contains("[model=" + R.drawable.recommend_towncard_lock_1 + ","));
        touch(cell);
        idle(1000);
        // A tap on a locked cell must not navigate, so the current layer is still the main layer.
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof MainLayer);
    }
}
