package push;

import app.util.AppUtils;
import registration.RegistrationSender;

/**
 * Sends the FCM token kept on this device to the server again (after the intro, when the account may have changed).
 */
public class PushRegistration {
    /**
     * The stored token is passed in, and RegistrationSender stores it again.
     */
    public static void sendRegistrationToServer() {
        RegistrationSender.sendRegistrationToServer(AppUtils.DeviceState.getFcmToken());
    }
}
