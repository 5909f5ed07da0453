package app.audio;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.SoundManager;

import android.media.SoundPool;

/**
 * Pauses and resumes one playing stream of the sound manager's sound pool, by the stream id that
 * the pool returned when it started playing.
 */
public class StreamController {

    /**
     * streamId is the id that SoundPool.play returned.
     */
    public static void pause(int streamId) {
        SoundPool soundPool = getSoundPool();
        if (soundPool != null)
            soundPool.pause(streamId);
    }

    public static void resume(int streamId) {
        SoundPool soundPool = getSoundPool();
        if (soundPool != null)
            soundPool.resume(streamId);
    }

    /**
     * Null while no SoundManager is set; pause and resume then do nothing.
     */
    private static SoundPool getSoundPool() {
        SoundManager soundManager = NDKActivity.getSoundManager();
        if (soundManager == null)
            return null;
        return (SoundPool) soundManager.soundPool;
    }
}
