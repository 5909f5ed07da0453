/*
 * Lazy singleton used by the login flow for Kakao account calls. Each method passes its arguments
 * unchanged to the Kakao SDK's UserApiClient, and the callback receives either a result or a
 * Throwable.
 */
package app.sync;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Kakao account calls of the login flow (login, user info, logout, unlink), passed on to the
 * Kakao SDK's UserApiClient.
 */
public class SyncManager {
    static SyncManager instance = null;

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * The prompts list goes to the SDK as given. The callback receives an OAuthToken on success or
     * the error on failure.
     */
    public void loginWithKakaoAccount(Context context, List<Prompt> prompts, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        UserApiClient.getInstance().loginWithKakaoAccount(context, prompts, callback);
    }

    /**
     * Fetches the logged-in user through UserApiClient.me.
     */
    public void requestUserInfo(Function2<? super User, ? super Throwable, Unit> callback) {
        UserApiClient.getInstance().me(callback);
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        UserApiClient.getInstance().logout(callback);
    }

    public void unlink(Function1<? super Throwable, Unit> callback) {
        UserApiClient.getInstance().unlink(callback);
    }
}
