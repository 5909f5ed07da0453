/*
 * Fills DownloadContentsManager with two downloads, one used ten days ago and one used a minute
 * ago, and opens DownLoadLayer on a live DreamWorld. After the list loads, pressing the 7-day
 * delete button must set deleteDays to 7, select only the old item and enable the delete button.
 * The navigator singleton is reset first and the static activity is cleared afterwards, so tests
 * do not share state.
 */
package com.tellavex.BSC.Layer.BSC_DownLoadLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import Bluepin.lib.NDKActivity;
import app.core.ScreenMetrics;
import app.data.DownloadEntry;
import app.download.DownloadContentsManager;
import app.navigation.LayerNavigator;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworldforgoogleplay.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In delete mode the 7-day button selects the shown downloads last used 7 or more days ago. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadLayerTest {

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    /**
     * lastAccessTime holds epoch seconds cast to int, so secondsAgo moves it into the past.
     * inPhoneMemory is 1 and touchAction is "movieplayer" for every entry built here.
     */
    static DownloadEntry entry(String path, long secondsAgo) {
        DownloadEntry entry = new DownloadEntry();
        entry.channelItem.targetPath = path;
        entry.channelItem.fileName = path + ".png";
        entry.channelItem.touchAction = "movieplayer";
        entry.channelItem.lastAccessTime = (int) (System.currentTimeMillis() / 1000 - secondsAgo);
        entry.inPhoneMemory = 1;
        return entry;
    }

    @Test
    public void sevenDayButtonSelectsOldDownloads() throws Exception {
        // Clears LayerNavigator's static instance so the activity built next gets a new navigator.
        Field instance = LayerNavigator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        // DreamWorld stops before this when the host reports little free space
        ScreenMetrics.getinstance().updateFromDisplay(activity.getWindowManager().getDefaultDisplay());
        DownloadContentsManager manager = DownloadContentsManager.getInstance();
        // Empties the manager's store so only the two entries below are listed.
        manager.clearContents();
        // Ten days is 864000 seconds, past the 7-day limit.
        manager.insertContent(entry("sea/old", 10 * 24 * 3600L));
        // Sixty seconds ago is well inside 7 days, so this entry must stay unselected.
        manager.insertContent(entry("sea/new", 60L));

        DownLoadLayer layer = new DownLoadLayer(activity);
        // the list loads on the io scheduler and is shown on the main thread
        for (int i = 0; i < 100 && layer.recyclerView.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second of looper time lets any remaining layout or animation work settle
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // onImageSelected is called directly with the button view, the same path a tap takes.
        layer.onImageSelected(layer.findViewById(R.id.deleteDay7));

        assertEquals(7, layer.deleteDays);
        assertEquals(1, layer.selectedItems.size());
        assertEquals("sea/old", layer.selectedItems.get(0).targetPath);
        assertTrue(layer.deleteButton.isEnabled());
    }
}
