/*
 * Puts one download titled "Counting fish" into DownloadContentsManager and drives
 * BSC_LocalFindLayer.search on a live DreamWorld. A padded word that matches lists the item, hides
 * the not-found view and is saved to the local search words trimmed. A word that matches nothing
 * shows the not-found view and is not saved.
 */
package com.tellavex.BSC.Layer.BSC_LocalFindLayer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import Bluepin.lib.NDKActivity;
import app.core.ScreenMetrics;
import app.data.DownloadEntry;
import app.download.DownloadContentsManager;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworldforgoogleplay.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local find layer lists matching downloads and keeps only words that found something. */
@RunWith(RobolectricTestRunner.class)
public class BSC_LocalFindLayerTest {

    /**
     * Drops the static activity so the next test starts without it.
     */
    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void listsMatchingDownloadsAndRemembersTheWord() throws Exception {
        // Resets the navigator singleton so it binds to the activity made below.
        Field instance = LayerNavigator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        // DreamWorld stops before this when the host reports little free space
        ScreenMetrics.getinstance().updateFromDisplay(activity.getWindowManager().getDefaultDisplay());
        DownloadContentsManager manager = DownloadContentsManager.getInstance();
        // Clears stored downloads so the counts below depend only on this entry.
        manager.clearContents();
        DownloadEntry entry = new DownloadEntry();
        entry.channelItem.targetPath = "sea/book1";
        entry.channelItem.fileName = "sea/book1.png";
        // The title holds the word searched for below; the path and file name do not.
        entry.channelItem.title = "Counting fish";
        entry.inPhoneMemory = 1;
        manager.insertContent(entry);

        // The second argument is the layer's page name.
        BSC_LocalFindLayer layer = new BSC_LocalFindLayer(activity, "bsc_localfindlayer");
        // The not-found view is looked up once and checked after each search.
        View notFound = layer.findViewById(R.id.localfindlayer_notfound);

        // The spaces around the word are trimmed before matching and before saving, since the
        // saved word below is "fish".
        layer.search(" fish ");
        assertEquals(1, layer.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, notFound.getVisibility());
        // The word lands at the head of the local list, the list AppRepository reads with true.
        assertEquals("fish", AppRepository.getSearchWords(true).get(0).word);

        layer.search("zebra");
        assertEquals(0, layer.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, notFound.getVisibility());
        // Still one word: "zebra" found nothing, so it was not saved.
        assertEquals(1, AppRepository.getSearchWords(true).size());
    }
}
