package com.tellavex.BSC.Layer.BSC_SubLayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import Bluepin.lib.NDKActivity;
import app.content.ChargingTimer;
import app.navigation.LayerNavigator;
import com.tellavex.kidsworld.common.PlayerResources;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A charged movie without a pass, from the start: a 16 s preview, then the coin popup; nothing is charged or unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PrevViewLayoutTest {
    @Test
    public void chargedMovieShowsItsPreviewThenTheCoinPopup() throws Exception {
        View root = LaunchMain.start().getWindow().getDecorView();
        // the town's one content is a charged movie
        LaunchMain.press(LaunchMain.waitForItem(root, "yanadooch_talk_s1"), 0);
        // Waits up to 10 s for the movie to start playing.
        assertTrue(LaunchMain.idle(10000, () -> PlayerResources.vdo != null && PlayerResources.vdo.player != null && PlayerResources.vdo.player.isPlaying()));
        assertTrue(PlayerResources.vdo.isPreview);
        SubLayer town = (SubLayer) LayerNavigator.getinstance().currentLayer;
        assertTrue(LaunchMain.idle(1000, () -> town.prevViewLayout != null && town.prevViewLayout.isShown()));
        // The countdown shows a number from 10 to 16, since some of the 16 s may already have
        // passed.
        assertTrue(town.prevViewLayout.getTextView().getText().toString().matches(".*1[0-6].*"));
        assertNull(NDKActivity._CoinPopup);

        // the preview's 16 s (and its margin) played, the movie stops and the coin popup opens
        assertTrue(LaunchMain.idle(25000, () -> NDKActivity._CoinPopup != null));
        assertTrue(NDKActivity._CoinPopup.isShown());
        assertNull(PlayerResources.vdo);
        assertNull(town.prevViewLayout);
        // Still false after the preview: the content stays locked.
        assertFalse(ChargingTimer.getInstance().prepareContent(town.contentsList.get(town.currentIndex)));
        // No usage record was written for the preview.
        assertTrue(NDKActivity.BSC_Activity.getSharedPreferences("contentsusedinfo", 0).getString("contentsusedinfo", "").isEmpty());
    }
}
