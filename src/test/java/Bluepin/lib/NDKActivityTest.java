/*
 * Robolectric tests for the activity: a dialog shown by message key whose positive button hands an
 * action string to a callback, push fields filled from the launch intent's extras, and the kids
 * timer running out and opening the time settings screen. Each test starts the activity through
 * start(), which also stores it in the static BSC_Activity field. tearDown stops the timer and
 * resets that field, the time-over flag and the dialog helper's static dialog, so no state carries
 * into the next test.
 */
package Bluepin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tellavex.kidsworld.common.TimeSettingActivity;
import com.tellavex.kidsworldforgoogleplay.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import timer.KidsTimer;

@RunWith(RobolectricTestRunner.class)
public class NDKActivityTest {
    @After
    public void tearDown() {
        KidsTimer.stopTimer();
        KidsTimer.isTimeOver = false;
        NDKActivity.BSC_Activity = null;
        DialogHelper.al_dlg = null;
    }

    /**
     * setup() takes the activity through create, start and resume. The instance is then published
     * in BSC_Activity because the static calls below, such as ShowDialogFromJava, take no activity
     * argument.
     */
    private NDKActivity start(Intent intent) {
        NDKActivity activity = Robolectric.buildActivity(NDKActivity.class, intent).setup().get();
        NDKActivity.BSC_Activity = activity;
        return activity;
    }

    @Test
    public void dialogShowsTheKeysTextAndReportsTheAction() {
        NDKActivity activity = start(null);
        // A one-element array lets the lambda record the action, since a lambda can capture only
        // effectively final locals.
        String[] reported = new String[1];
        // The key is passed as a plain string, and the test expects the dialog's message to be the
        // string resource with the same name.
        NDKActivity.ShowDialogFromJava("notconnect_network", 2, "ACTION", action -> reported[0] = action, true);
        // Idling the main looper runs the posted work, so the dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notconnect_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second idle lets any work posted by the click run before reported[0] is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACTION", reported[0]);
    }

    @Test
    public void pushLaunchFillsThePushFields() {
        // No STARTPUSHDATA extra is given, so the test expects startPushData to be an empty string
        // rather than null.
        Intent intent = new Intent().putExtra("ispushstart", true).putExtra("STARTPUSHTYPE", "event_web")
                .putExtra("message_id", "42");
        NDKActivity activity = start(intent);
        assertEquals("event_web", activity.startPushType);
        assertEquals("", activity.startPushData);
        assertEquals("42", activity.startPushMessageId);
    }

    @Test
    public void kidsTimerRunsOutAndOpensTheTimeSettings() {
        NDKActivity activity = start(null);
        KidsTimer.setKidsTimer(10);
        KidsTimer.startTimer();
        // The test treats setKidsTimer(10) as ten minutes. Idling the looper for ten simulated
        // minutes should bring the count to 0, set isTimeOver and make TimeSettingActivity the
        // next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        assertTrue(KidsTimer.isTimeOver);
        assertEquals(0, KidsTimer.getKidsTimerMin());
        assertEquals(TimeSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
