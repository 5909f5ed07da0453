/*
 * Checks RewardBindings.setPercent on a TextView and on a horizontal ProgressBar. The Reward
 * objects are built from JSON with Gson, so only process_distance and total_distance are set. 1 of
 * 3 gives 33 on both views (33.3 rounded), 400 of 300 is capped at 100%, and a null reward shows
 * 0%.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellavex.model.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Progress is the rounded share of the distance, 100% past the total and 0% without data. */
@RunWith(RobolectricTestRunner.class)
public class RewardBindingsTest {
    private static Reward reward(int process, int total) {
        return new Gson().fromJson("{\"process_distance\":" + process + ",\"total_distance\":" + total + "}", Reward.class);
    }

    @Test
    public void percentIsRoundedAndKeptWithinTheTotal() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // Built with the horizontal style so the bar is determinate; an indeterminate bar ignores
        // setProgress.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        RewardBindings.setPercent(text, reward(1, 3));
        RewardBindings.setPercent(bar, reward(1, 3));
        assertEquals("33%", text.getText().toString());
        assertEquals(33, bar.getProgress());
        RewardBindings.setPercent(text, reward(400, 300));
        assertEquals("100%", text.getText().toString());
        RewardBindings.setPercent(text, null);
        assertEquals("0%", text.getText().toString());
    }
}
