/*
 * Tests the download table held by the DownloadContentsManager singleton. Because the instance is
 * shared, each test calls clearContents before inserting entries built by entry(). The first test
 * covers filtering by player type, keyword search over titles and deletion by path. The second
 * sets up an activity and a storage path, then checks that syncWithStorage drops a phone entry
 * with no file and keeps an entry recorded on the SD card.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import Bluepin.lib.NDKActivity;

import app.data.DownloadEntry;
import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download table splits contents by player, finds them by title and forgets deleted ones. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentsManagerTest {
    @After
    public void tearDown() {
        NDKActivity.BSC_Activity = null;
    }

    /**
     * The player string goes into touchAction, which the test expects getContentsByType to split
     * on. townTitle is the same for every entry.
     */
    static DownloadEntry entry(String path, String player, String title) {
        DownloadEntry entry = new DownloadEntry();
        entry.channelItem.targetPath = path;
        entry.channelItem.touchAction = player;
        entry.channelItem.title = title;
        entry.channelItem.townTitle = "Sea town";
        // 1 marks the copy as held in phone memory. The second test changes this for its card
        // entry.
        entry.inPhoneMemory = 1;
        return entry;
    }

    /**
     * Maps items to their target paths, keeping order, so results compare against List.of.
     */
    static List<String> paths(List<ChannelItem> items) {
        List<String> paths = new ArrayList<>();
        for (ChannelItem item : items) paths.add(item.targetPath);
        return paths;
    }

    @Test
    public void splitsByPlayerFindsByTitleAndDeletes() {
        DownloadContentsManager manager = DownloadContentsManager.getInstance();
        manager.clearContents();
        manager.insertContent(entry("sea/movie1", "movieplayer", "Ocean song"));
        manager.insertContent(entry("sea/book1", "bmaviewer", "Counting fish"));

        // movieplayer entries are expected under ITEMTYPE_MOVIE, bmaviewer entries under
        // ITEMTYPE_BMA, and ITEMTYPE_ALL returns both.
        assertEquals(List.of("sea/movie1"), paths(manager.getContentsByType(DownloadContentsManager.ITEMTYPE_MOVIE)));
        assertEquals(List.of("sea/book1"), paths(manager.getContentsByType(DownloadContentsManager.ITEMTYPE_BMA)));
        assertEquals(2, manager.getContentsByType(DownloadContentsManager.ITEMTYPE_ALL).size());

        // "fish" occurs in "Counting fish" but not in "Ocean song", so only the book is expected
        // back.
        ArrayList<ChannelItem> found = manager.searchContents(new String[] {"fish"});
        assertEquals(List.of("sea/book1"), paths(found));
        // the download and local find layers open only items of type "contents"
        assertEquals("contents", found.get(0).type);

        // After deletion the path is no longer found, and the full list holds only the movie.
        manager.deleteContentByPath("sea/book1");
        assertNull(manager.findContentByPath("sea/book1"));
        assertEquals(List.of("sea/movie1"), paths(manager.getContentsByType(DownloadContentsManager.ITEMTYPE_ALL)));
    }

    @Test
    public void syncForgetsMissingFilesAndKeepsTheRowsOfAnAbsentCard() {
        NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        NDKActivity.getNDKPathinfo().setStoragePath("");
        DownloadContentsManager manager = DownloadContentsManager.getInstance();
        manager.clearContents();
        manager.insertContent(entry("sea/gone", "movieplayer", "Lost song"));
        DownloadEntry onCard = entry("sea/card", "movieplayer", "Card song");
        // Swapping the flags records this copy on the SD card instead of in phone memory.
        onCard.inPhoneMemory = 0;
        onCard.inSdCard = 1;
        manager.insertContent(onCard);

        // No files were created for either entry. Sync is expected to drop the phone entry and
        // keep the card entry's row.
        manager.syncWithStorage();
        assertNull(manager.findContentByPath("sea/gone"));
        assertNotNull(manager.findContentByPath("sea/card"));
    }
}
