/*
 * Checks how ChannelItem.parse maps a channel's JSON onto the fields other code reads. A non-empty
 * key_android wins over key, and key wins over town_key. The coin string becomes an int, and
 * encryptedCoin is the cipher of targetPath joined with the coin.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class ChannelItemTest {
    @Test
    public void townJsonFillsTheNamesTheLayersRead() throws Exception {
        ChannelItem item = new ChannelItem();
        // parse returns true for this object, and the coin comes in as the string "30" but is
        // stored as the int 30.
        assertTrue(item.parse(new JSONObject("{\"town_key\":\"t1\",\"thumbnail_image\":\"img/a.png\","
                + "\"touch_sound\":\"/Data/sound/x.mp3\",\"service_type\":\"hansol\",\"target_path\":\"a/b\",\"coin\":\"30\"}")));
        assertEquals("t1", item.key);
        assertEquals("img/a.png", item.fileName);
        assertEquals("/Data/sound/x.mp3", item.soundPath);
        assertEquals("hansol", item.serviceType);
        assertEquals(30, item.coin);
        // ChargingTimer strips targetPath from the decoded value, so the cipher is built from it.
        assertEquals(CryptoUtil.encCoin("a/b30"), item.encryptedCoin);
    }

    @Test
    public void emptyKeyAndroidFallsThroughToKey() throws Exception {
        ChannelItem item = new ChannelItem();
        // The empty key_android is skipped, so key "k" is taken ahead of town_key "t".
        item.parse(new JSONObject("{\"key_android\":\"\",\"key\":\"k\",\"town_key\":\"t\"}"));
        assertEquals("k", item.key);
        // The same item is parsed again: with key_android now "ka", that value replaces the
        // earlier "k".
        item.parse(new JSONObject("{\"key_android\":\"ka\",\"key\":\"k\"}"));
        assertEquals("ka", item.key);
    }
}
