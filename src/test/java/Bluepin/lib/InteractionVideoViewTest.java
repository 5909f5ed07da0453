/*
 * Measures the video view under Robolectric and checks that it takes the full size its parent
 * offers on both axes.
 */
package Bluepin.lib;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InteractionVideoViewTest {
    @Test
    public void theVideoTakesTheSizesItsParentGives() {
        InteractionVideoView video = new InteractionVideoView(RuntimeEnvironment.getApplication());
        // Width is AT_MOST 300 and height EXACTLY 200. The view must report 300 by 200 with no
        // state bits set.
        video.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(300, video.getMeasuredWidthAndState());
        assertEquals(200, video.getMeasuredHeightAndState());
    }
}
