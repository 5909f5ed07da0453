/*
 * Runs the app from launch to a town, opens its first item, then downloads all of that town's
 * items. It checks that the files sit where ResourceUtils says the town reads them, with only the
 * town's json beside them, and that the downloads screen lists both items. LaunchMain helpers
 * press views and idle the looper until a condition holds or a time limit passes.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import Bluepin.lib.NativeMethod;
import app.content.ResourceUtils;
import app.navigation.LayerNavigator;
import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadLayer;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A town's item download, then its all download, from the start: the files stay where the town reads them and the downloads screen lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AllDownloadLayoutTest {
    @Test
    public void downloadsLeaveTheFilesAndTheDownloadsScreenListsThem() throws Exception {
        // start launches the app; the decor view is the root searched for items and buttons.
        View root = LaunchMain.start().getWindow().getDecorView();
        // the town's first content, a charged book, downloads and opens in the viewer on its own
        LaunchMain.press(LaunchMain.waitForItem(root, "pirata_capitano_s1"), 0);
        // Waits up to 15 s for the native page type to read 0 after the first item opens.
        assertTrue(LaunchMain.idle(15000, () -> NativeMethod.getCurrentPageType() == 0));
        SubLayer town = (SubLayer) LayerNavigator.getinstance().currentLayer;
        // The first and second entries of the town's list are the book and the movie; their paths
        // come from the same helper the town uses.
        File book = new File(ResourceUtils.getContentsPath(town.contentsList.get(0).targetPath));
        File movie = new File(ResourceUtils.getContentsPath(town.contentsList.get(1).targetPath));

        // One second of idling lets the opened content settle before the all-download button is
        // pressed.
        LaunchMain.idle(1000);
        LaunchMain.press(town.findViewById(R.id.sublayer_alldownload), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting first for the mode to turn on makes sure the run has started, so the next wait
        // sees it finish rather than not begin.
        assertTrue(LaunchMain.idle(15000, () -> town.isAllDownloadMode));
        assertTrue(LaunchMain.idle(15000, () -> !town.isAllDownloadMode));
        // The dialog shown at the end of the run reports completion.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // the movie beside the book, where the player reads it; no archive or temp file is left
        assertTrue(movie.isFile());
        // The folder must hold exactly these three names. Sorting makes the check independent of
        // the order File.list returns.
        assertArrayEquals(new String[] {"pirata_capitano_s1.json", book.getName(), movie.getName()}, sorted(book.getParentFile()));

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LaunchMain.press(town.findViewById(R.id.sublayer_back), 0);
        // The back button returns to MainLayer within a second.
        assertTrue(LaunchMain.idle(1000, () -> LayerNavigator.getinstance().currentLayer instanceof MainLayer));
        LaunchMain.press(LaunchMain.find(root, "mainlayer_downloadlayer"), 0);
        // The downloads screen counts as loaded once the movie item is found in it.
        assertTrue(LaunchMain.idle(3000, () -> LayerNavigator.getinstance().currentLayer instanceof DownLoadLayer
                && LaunchMain.item(root, "pirata_capitano_s1_movie01") != null));
        assertNotNull(LaunchMain.item(root, "pirata_capitano_s1_book01"));
    }

    /**
     * Returns the folder's entry names in sorted order. File.list gives null for a path that is
     * not a folder, so the sort would throw there.
     */
    static String[] sorted(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }
}
