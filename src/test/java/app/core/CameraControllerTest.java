/*
 * Builds NDKActivity with create() only and wires its GL surface view into the GL helper. It then
 * checks that a message to the camera's layout handler puts the camera container first in the main
 * frame, with the preview inside it, and that onpageEnd takes the container out again.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import Bluepin.lib.NDKActivity;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    @After
    public void tearDown() {
        NDKActivity.BSC_Activity = null;
    }

    @Test
    public void cameraPageAttachesThePreviewAndPageEndRemovesIt() {
        // create() runs only onCreate. The instance is stored in BSC_Activity before the static
        // getters below are used.
        NDKActivity activity = NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).create().get();
        NDKActivity.getNDKGlview().setGlView(activity.mGLSurfaceView);
        CameraController camera = NDKActivity.getNDKCamera();
        camera.initCamera();

        // The handler's work runs only when the main looper is idled, so the frame is checked
        // after the idle.
        camera.getLayoutHandler().sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(camera.getContainer(), activity.mainFrame.getChildAt(0));
        assertSame(camera.getPreview(), camera.getContainer().getChildAt(0));

        activity.onpageEnd();
        shadowOf(Looper.getMainLooper()).idle();
        // indexOfChild returns -1 once the container is no longer a child of the main frame.
        assertEquals(-1, activity.mainFrame.indexOfChild(camera.getContainer()));
    }
}
