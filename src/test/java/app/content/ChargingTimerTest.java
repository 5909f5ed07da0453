/*
 * Checks ChargingTimer.prepareContent with a content item whose coin price is sealed by
 * CryptoUtil.encCoin over the target path followed by the price. A charged item is expected to be
 * refused until a pass named after its serviceType is set. A zero-price item is expected to play
 * with no pass.
 */
package app.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import app.core.CryptoUtil;
import app.model.ChannelItem;

import com.tellavex.kidsworld.common.DreamWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** prepareContent: true (play) when the channel's pass is held or the content costs no coin. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTimerTest {

    @Before
    public void start() {
        // Passes live in static state, so they are cleared before each test. An activity is then
        // built and set up before prepareContent is called.
        NativeMethod.resetAllPass();
        Robolectric.buildActivity(DreamWorld.class).setup();
    }

    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    private static ChannelItem item(String coin) {
        ChannelItem item = new ChannelItem();
        item.targetPath = "hansol/movie01";
        item.serviceType = "hansol";
        item.touchAction = "movieplayer";
        // The price is sealed together with the path. For example, price "3" here is sealed as
        // encCoin("hansol/movie013"), and price "0" as encCoin("hansol/movie010").
        item.encryptedCoin = CryptoUtil.encCoin(item.targetPath + coin);
        return item;
    }

    @Test
    public void chargedContentPlaysOnlyWithItsChannelPass() {
        assertFalse(new ChargingTimer().prepareContent(item("3")));

        // The pass name equals the item's serviceType, and it expires an hour from now in epoch
        // seconds.
        NativeMethod.setPassInfo("hansol", System.currentTimeMillis() / 1000 + 3600, "subscriptions", "{}");

        assertTrue(new ChargingTimer().prepareContent(item("3")));
    }

    @Test
    public void contentWithoutCoinPlaysWithoutPass() {
        assertTrue(new ChargingTimer().prepareContent(item("0")));
    }
}
