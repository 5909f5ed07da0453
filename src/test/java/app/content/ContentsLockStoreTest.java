/*
 * Locks three keys and unlocks one. It then builds a second store and checks what that store reads
 * back: home_kidstv still locked, home_lego unlocked after its unlock, and home_song unlocked even
 * though it was locked.
 */
package app.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Bluepin.lib.NDKActivity;

import com.tellavex.kidsworld.common.DreamWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Locks are kept in the "contentslock" preference; the two home keys always load unlocked. */
@RunWith(RobolectricTestRunner.class)
public class ContentsLockStoreTest {
    @After
    public void stop() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void locksSurviveAReloadExceptTheHomeKeys() {
        // An activity is set up before the store is created and used.
        Robolectric.buildActivity(DreamWorld.class).setup();
        ContentsLockStore store = new ContentsLockStore();
        store.lock("home_kidstv");
        store.lock("home_song");
        store.lock("home_lego");
        store.unlock("home_lego");

        // A fresh instance reads only what was saved, so these checks show what survives a reload.
        ContentsLockStore reloaded = new ContentsLockStore();

        assertTrue(reloaded.isLocked("home_kidstv"));
        assertFalse(reloaded.isLocked("home_song"));
        assertFalse(reloaded.isLocked("home_lego"));
    }
}
