/*
 * Drives the AudioRecorder held by a SoundManager through sendCommand: a start command with an
 * output path, then a stop command. Each command is followed by idling the main looper, because
 * the test expects the recorder work to run there, and the checks read Robolectric's MediaRecorder
 * shadow.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Bluepin.lib.SoundManager;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    @Test
    public void recordsToTheGivenPathUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        // The recorder is reached through SoundManager's mediaHolder field instead of being built
        // on its own.
        AudioRecorder recorder = new SoundManager(context, new FrameLayout(context)).mediaHolder;

        recorder.sendCommand(AudioRecorder.Start_Record, "/sdcard/page/voice.3gp");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals("/sdcard/page/voice.3gp", shadow.getOutputPath());
        // The recording cap is expected to be ten minutes: 10 × 60 × 1000 = 600,000 ms.
        assertEquals(10 * 60 * 1000, shadow.getMaxDuration());

        // The stop command is given an empty path. Afterwards the recorder field is expected to be
        // released to null.
        recorder.sendCommand(AudioRecorder.Stop_Record, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.recorder);
    }
}
