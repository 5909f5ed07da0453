/*
 * Builds the app's main activity under Robolectric and asks a freshly created LayerNavigator for
 * the main layer. The test checks the callback result, the navigator's current layer and page
 * name, and the activity's main frame, and that the loading and animation flags end cleared.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import Bluepin.lib.NDKActivity;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.ui.main.MainLayer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** showLayer builds the named layer, puts it in the main frame and makes it the current layer. */
@RunWith(RobolectricTestRunner.class)
public class LayerNavigatorTest {

    @After
    public void stop() {
        // The activity is kept in a static field, so it is cleared after each test so the next one
        // starts with none.
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void showLayerReplacesTheCurrentLayer() throws Exception {
        // Resets the navigator's static singleton by reflection, so getinstance builds a new one
        // tied to the activity made below.
        Field instance = LayerNavigator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DreamWorld activity = Robolectric.buildActivity(DreamWorld.class).setup().get();
        // Runs 100 ms of main-looper work so startup tasks the activity posted finish before the
        // navigator is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LayerNavigator navigator = LayerNavigator.getinstance();
        View before = navigator.currentLayer;
        // The flag is set false before the call and must be false again afterwards, so showLayer
        // has to clear it once it finishes.
        navigator.loading = false;
        // A one-element array lets the lambda record the result, since a lambda can only capture
        // effectively final locals.
        final boolean[] result = new boolean[1];

        navigator.showLayer("BSC_MainLayer", success -> result[0] = success);
        // showLayer finishes on the main looper, so 500 ms of posted work must run before the
        // callback and fields can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(result[0]);
        assertTrue(navigator.currentLayer instanceof MainLayer);
        assertEquals("BSC_MainLayer", navigator.currentPage);
        assertTrue(activity.mainFrame.indexOfChild(navigator.currentLayer) >= 0);
        // Either nothing was shown before, or the old layer has been taken out of the frame.
        assertTrue(before == null || activity.mainFrame.indexOfChild(before) < 0);
        assertFalse(navigator.loading);
        assertFalse(((BSC_ScrollLayer) navigator.currentLayer).animating);
    }
}
