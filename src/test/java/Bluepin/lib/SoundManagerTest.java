/*
 * Exercises SoundManager's background, narration and loop playback against Robolectric's shadow
 * media players, each fed an empty file made on external storage. Every player is recorded as it
 * is created, so a test can check by creation order which ones ended and which still play.
 */
package Bluepin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private SoundManager sm;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every source reports a 1000 ms duration and no preparation delay, so the empty files
        // play without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are appended in creation order, so players.get(0) is the first one created since
        // the last clear.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context context = RuntimeEnvironment.getApplication();
        sm = new SoundManager(context, new FrameLayout(context));
    }

    @After
    public void tearDown() {
        // The activity lives in a static field, so it is cleared here to keep it out of the next
        // test.
        NDKActivity.BSC_Activity = null;
    }

    private static String sound(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file.getPath();
    }

    @Test
    public void onlyTheCommonBackgroundOutlivesStopAll() throws Exception {
        sm.playBackground(sound("common_back.mp3"));
        sm.stopAll();
        assertNotNull(sm.backgroundPlayer);

        String town = sound("town.mp3");
        // The tag follows "**". The asserts expect tag "town" and the plain path that comes before
        // "**".
        sm.playBackground(town + "**town++DEFAULT");
        assertEquals("town", sm.backgroundPlayer.tag);
        assertEquals(town, sm.backgroundPlayer.path);
        sm.stopAll();
        assertNull(sm.backgroundPlayer);
    }

    @Test
    public void stopSoundByNameStopsOnlyThatNarration() throws Exception {
        NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        // Drops any players recorded so far, so index 0 is the first sound played here.
        players.clear();
        String story = sound("story_snd.mp3");
        sm.playNarration(story + "**narration++DEFAULT", 5, false);
        sm.playNarration(sound("song.mp3"), 6, false);

        // The name passed lacks "_snd", as in .../story.mp3 for .../story_snd.mp3, yet the
        // narration started from story_snd.mp3 must stop.
        sm.stopSoundByName(story.replace("_snd", ""));
        // The states are read only after the main looper runs its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void aNewLoopStopsTheOneBefore() throws Exception {
        NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        players.clear();
        sm.playLoop(sound("loop_a.mp3"));
        sm.playLoop(sound("loop_b.mp3"));
        // END means the player was released, so the first loop ends as soon as the second starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        sm.stopLoopPlayer();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
