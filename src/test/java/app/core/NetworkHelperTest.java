/*
 * Checks that NetworkHelper follows the active network on each call. Robolectric's default active
 * network counts as connected. After the ConnectivityManager shadow's active network is replaced
 * with a disconnected Wi-Fi one, the same helper instance reports not connected.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    @Test
    public void followsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkHelper helper = new NetworkHelper(context);
        assertTrue(helper.isConnected());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state DISCONNECTED, type Wi-Fi, subtype 0, available true, state
        // DISCONNECTED. No new helper is built, so the change must be seen by the existing one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(helper.isConnected());
    }
}
