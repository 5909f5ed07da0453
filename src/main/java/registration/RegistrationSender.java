/*
 * Stores the FCM token on the device and, when the app's Retrofit client exists, posts it to the
 * device register call together with the client id, plus the account token when one is held.
 */
package registration;

import org.json.JSONObject;

import Bluepin.lib.NDKActivity;
import app.util.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the FCM token and registers it with the server (v3/device/register).
 */
public class RegistrationSender {

    public static void sendRegistrationToServer(String token) {
        // Saved first so the token is kept even when no request goes out.
        AppUtils.DeviceState.setFcmToken(token);
        // 앱이 떠 있지 않으면 저장만 하고, 다음 등록 때 보낸다
        if (NDKActivity.m_retrofit == null) {
            return;
        }
        // JSON errors and failures while building the call are printed, not thrown.
        try {
            JSONObject body = new JSONObject();
            body.put("client_id", AppUtils.DeviceState.getClientId());
            body.put("fcm_token", token);
            if (AppUtils.UserSession.hasAccountToken()) {
                body.put("account_token", AppUtils.UserSession.getAccountToken());
            }
            // Sent asynchronously; both callbacks are empty, so neither success nor failure is
            // acted on.
            NDKActivity.m_retrofit.getDeviceRegisterV3Api().requestDeviceRegisterV3(body.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
