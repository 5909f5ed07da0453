package com.tellavex.kidsworld.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.VideoView_;
import app.content.ResourceUtils;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A town's free book from the start: it downloads, unzips into its folder and opens in the engine's viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InteractionViewerTest {
    @Test
    public void bookDownloadsUnzipsAndOpensInTheViewer() throws Exception {
        View root = LaunchMain.start().getWindow().getDecorView();
        // the town's first content is a free book: it downloads and opens on its own
        LaunchMain.press(LaunchMain.waitForItem(root, "daekyoch_story_s1"), 0);
        // Download and unzip run on other threads, so this waits up to 15 s for page type 0, which
        // the open book reports.
        assertTrue(LaunchMain.idle(15000, () -> NativeMethod.getCurrentPageType() == 0));
        SubLayer town = (SubLayer) LayerNavigator.getinstance().currentLayer;
        File book = new File(ResourceUtils.getContentsPath(town.contentsList.get(0).targetPath));
        assertEquals(book.getPath(), NativeMethod.getCurrentPagePath());
        // File.list() has no set order, so both listings are sorted before comparing.
        assertArrayEquals(new String[] {"daekyoch_story_s1_book01.json", "video.mp4"}, sorted(book));
        // beside the town's file, the book's folder stays; the archive and its temp folder are gone
        assertArrayEquals(new String[] {"daekyoch_story_s1.json", book.getName()}, sorted(book.getParentFile()));

        // the page is up with its side controls; then the engine's calls: a hit area, the page's video
        InterfaceFrame frame = InterfaceFrame.getinstance();
        // The page and its side controls appear after the viewer starts, so this waits for both.
        assertTrue(LaunchMain.idle(1000, () -> frame.isShown() && PlayerResources._playercontrollayout != null));
        assertTrue(InteractionViewer.getInstance().viewerActive);
        frame.addButton("left", 0, 0, 100, 100);
        frame.layoutButtons();
        // Child count before the touch. A touch inside a hit area adds one feedback child.
        int feedback = frame.getChildCount();
        long now = SystemClock.uptimeMillis();
        // (10,10) lies inside the button added at 0,0, 100×100.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(feedback + 1, frame.getChildCount());
        // The video path is inside the unzipped book folder, which is the path checked against the
        // shadow below.
        NDKActivity.getSoundManager().showVideo(book.getPath() + "/video.mp4", 100, 100, 320, 240, 1, true, 7);
        // Gives the video view time to attach and start playing.
        LaunchMain.idle(300);
        VideoView_ pageVideo = NDKActivity.getSoundManager().videoView;
        assertTrue(pageVideo.isShown());
        VideoView video = (VideoView) pageVideo.getChildAt(0);
        assertEquals(book.getPath() + "/video.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // back closes the town and ends the viewer
        LaunchMain.press(town.findViewById(R.id.sublayer_back), 0);
        // After the town closes, the engine reports page type -1.
        assertTrue(LaunchMain.idle(1000, () -> NativeMethod.getCurrentPageType() == -1));
    }

    /**
     * The folder must exist. list() returns null for a missing folder and the sort then fails.
     */
    static String[] sorted(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }
}
