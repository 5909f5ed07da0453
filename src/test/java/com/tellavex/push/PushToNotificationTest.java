package com.tellavex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import androidx.test.platform.app.InstrumentationRegistry;
import app.navigation.LayerNavigator;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Layer.PurchaseLayer.BSC_PurchaseLayer;
import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A data message becomes a notification; its tap opens the page it names, on a cold start and while the app runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PushToNotificationTest {
    /** Firebase hands the message to the service the manifest names; returns the tap of the notification it posts. */
    private static Intent deliver(String msg) throws Exception {
        // The messaging service is found through the manifest by the Firebase messaging action, so
        // the test follows whichever class is declared there. get(0) fails if none is registered.
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo info = context.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(context.getPackageName()), 0).get(0).serviceInfo;
        // create() runs the service's onCreate before the message arrives, as the system would.
        Robolectric.buildService(Class.forName(info.name).asSubclass(FirebaseMessagingService.class)).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
        // WorkManager runs the worker on its own threads
        String text = new JSONObject(msg).getString("msg");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Polls for up to 5000 ms. Both deliveries use notification id 0, so the text must match
        // too; otherwise the first message's notification would satisfy the wait for the second.
        assertTrue("no notification: " + text, LaunchMain.idle(5000, () -> shadowOf(notifications).getNotification(0) != null
                && text.equals(String.valueOf(shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)))));
        // The intent saved in the content PendingIntent is what the system sends when the
        // notification is tapped.
        return shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void tappedPushOpensItsPageColdAndWarm() throws Exception {
        // The "msg" field is the text the notification must show, and "type" picks the page the
        // tap opens.
        Intent tap = deliver("{\"msg\":\"new passes for kids\",\"message_id\":\"M-1\",\"type\":\"purchase\"}");
        // the app isn't running: the tap starts it, and the page opens after the start's intro
        Activity activity = LaunchMain.start(tap);
        assertTrue(LayerNavigator.getinstance().currentLayer instanceof BSC_PurchaseLayer);

        tap = deliver("{\"msg\":\"a new town\",\"message_id\":\"M-2\",\"type\":\"town\",\"data\":{\"town_key\":\"pirata_capitano_s1\",\"target_path\":\"/data/contents/pirata_capitano_s1/pirata_capitano_s1.json\"}}");
        // the app runs: the system hands the tap to DreamWorld on top (single top)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap);
        // The result is not asserted here; the cast on the next line fails if no SubLayer arrived
        // within 10000 ms.
        LaunchMain.idle(10000, () -> LayerNavigator.getinstance().currentLayer instanceof SubLayer);
        // The title checks that the town named in the message was loaded, not just any sub layer.
        assertEquals("피라타는 꼬마해적", ((SubLayer) LayerNavigator.getinstance().currentLayer).contentsList.get(0).townTitle);
    }
}
