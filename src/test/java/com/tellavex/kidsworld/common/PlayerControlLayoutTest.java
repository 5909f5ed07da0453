package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.navigation.LayerNavigator;
import app.player.RepeatModeManager;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A town's free movie from the start: pause, seek, repeat, kids lock, its end and closing the town. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerControlLayoutTest {
    @Test
    public void freeMoviePlaysToItsEndAndItsControlsWork() throws Exception {
        View root = LaunchMain.start().getWindow().getDecorView();
        LaunchMain.press(LaunchMain.waitForItem(root, "kbsch_dino_s1"), 0);
        // the town's first content, a free movie, downloads and plays on its own
        assertTrue(LaunchMain.idle(10000, () -> PlayerResources.vdo != null && PlayerResources.vdo.player != null && PlayerResources.vdo.player.isPlaying()));
        VideoView_K video = PlayerResources.vdo;
        assertFalse(video.isPreview);
        SubLayer town = (SubLayer) LayerNavigator.getinstance().currentLayer;
        PlayerControlLayout controls = PlayerResources._playercontrollayout;
        View playPause = controls.findViewById(R.id.playercontrollayout_playnpause_btn);

        LaunchMain.press(playPause, 0);
        // Pausing clears playWhenReady. The position stays where it was.
        assertFalse(video.player.getPlayWhenReady());
        // held down, the kids lock keeps the town from closing until it is held again
        View lock = town.findViewById(R.id.sublayer_kidslock);
        assertTrue(lock.isShown());
        // A 3 s hold toggles the lock. A shorter press is not relied on here.
        LaunchMain.press(lock, 3000);
        assertTrue(town.kidsLockOn);
        LaunchMain.press(town.findViewById(R.id.sublayer_back), 0);
        // While locked, back leaves the town as the current layer.
        assertTrue(LayerNavigator.getinstance().currentLayer == town);
        LaunchMain.press(lock, 3000);
        assertFalse(town.kidsLockOn);

        View repeat = town.findViewById(R.id.sublayer_repeat);
        // the town takes one tap a second
        LaunchMain.idle(1000);
        LaunchMain.press(repeat, 0);
        LaunchMain.idle(1000);
        LaunchMain.press(repeat, 0);
        // Two taps, each a second apart, leave repeat mode 2.
        assertEquals(2, RepeatModeManager.getInstance().getRepeatMode());

        // Taken while paused, so a seek to three quarters must move it more than 500 ms forward.
        long pausedAt = video.player.getCurrentPosition();
        // a finger lifted from three quarters of the time line seeks there, and the movie plays on
        slide(controls.seekbar, controls.seekbar.getWidth() * 3 / 4);
        assertTrue(video.player.getCurrentPosition() > pausedAt + 500);
        assertTrue(video.player.getPlayWhenReady());

        // played to its end, with repeat off the town shows its thumbnail and replay button again
        assertTrue(LaunchMain.idle(5000, () -> PlayerResources.vdo == null));
        // The video kept from before still reports that it stopped.
        assertTrue(video.stopped);
        assertTrue(town.findViewById(R.id.sublayer_refreshcontents).isShown());
        // back leaves the full screen that the kids lock opened, then closes the town
        LaunchMain.press(town.findViewById(R.id.sublayer_back), 0);
        // The first back only leaves full screen. The second one closes the town.
        assertFalse(town.isThumbFullscreen);
        LaunchMain.press(town.findViewById(R.id.sublayer_back), 0);
        assertTrue(LaunchMain.idle(1000, () -> LayerNavigator.getinstance().currentLayer instanceof MainLayer));
    }

    /**
     * DOWN and UP at the same x, 200 ms apart, with y = 1 inside the bar.
     */
    static void slide(View bar, int x) throws Exception {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        LaunchMain.idle(200);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
        LaunchMain.idle(200);
    }
}
