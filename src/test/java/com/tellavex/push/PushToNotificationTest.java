package com.tellavex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import app.core.AppConstants;
import app.util.AppUtils;
import com.google.firebase.messaging.RemoteMessage;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushToNotificationTest {
    @Test
    public void dataMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager.initialize(context, new Configuration.Builder().setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        String msg = "{\"msg\":\"new town for kids\",\"message_id\":\"M-1\",\"type\":\"town\",\"data\":{\"key\":\"k\"}}";

        Robolectric.buildService(YanadooKidsFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());

        // WorkManager starts the worker through the main thread
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 100 && notifications.getNotification(0) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = notifications.getNotification(0);
        assertEquals("new town for kids", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("town", start.getStringExtra(AppConstants.STARTPUSHTYPE));
        assertEquals("M-1", start.getStringExtra("message_id"));
        assertEquals("{\"M-1\":\"M-1\"}", AppUtils.Preferences.getString("message_id"));
    }
}
